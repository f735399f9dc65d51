/*
 * Predicts a class for each usable document under a data path. run builds a
 * NativeBayesPredictDocument from the model, dictionary and data paths and resolves it, then
 * parses each vector string into a dense Spark vector and asks the loaded model for a label.
 * Results are stored as line ordinal to predicted type and read through getPredictResult.
 */
package com.ralnorix.cloudmining.ml.NLP.Classification.NativeBayes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.mllib.classification.NaiveBayesModel;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.regression.LabeledPoint;

public class SparkTextNativeBayesPredict {
    private NativeBayesPredictDocument nativeBayesPredictDocument;

    /**
     * Key is the line ordinal from getLibBayesIndex, and value is the predicted type cast to int;
     * entries from earlier run calls are kept.
     */
    private Map<Integer, Integer> result = new HashMap<>();

    public void run(String modelPath, String dictionaryPath, String dataHdfsPath, String key) {
        nativeBayesPredictDocument = new NativeBayesPredictDocument(modelPath, dictionaryPath, dataHdfsPath, key);
        startSparkNativeBayesPredict();
    }

    public Map<Integer, Integer> getPredictResult() {
        return result;
    }

    private void startSparkNativeBayesPredict() {
        nativeBayesPredictDocument.resolveTrainResult();

        List<String> libBayes = nativeBayesPredictDocument.getLibBayes();
        NaiveBayesModel bayesModel = nativeBayesPredictDocument.getModel();
        List<Integer> predictResult = new ArrayList<>();
        for (String libBayesLine : libBayes) {
            // LabeledPoint needs a label, but only its features are passed to predict, so this
            // value has no effect.
            double label = 0.0;
            // Rows end with a space, and split drops the trailing empty string, so the vector
            // length equals the dictionary size.
            String[] strValue = libBayesLine.split(" ");
            double[] value = new double[strValue.length];
            for (int j = 0; j < strValue.length; j++) {
                value[j] = Double.parseDouble(strValue[j]);
            }
            LabeledPoint lbp = new LabeledPoint(label, Vectors.dense(value));
            int predict = predictSparkBayesClassificationModel(bayesModel, lbp.features());
            predictResult.add(predict);
        }
        List<Integer> libBayesIndex = nativeBayesPredictDocument.getLibBayesIndex();
        // Both lists are filled in step by the document class; if their sizes differ, nothing is
        // recorded.
        if (libBayesIndex.size() == predictResult.size()) {
            for (int i = 0; i < libBayesIndex.size(); ++i) {
                result.put(libBayesIndex.get(i), predictResult.get(i));
            }
        }
    }

    //预测方法
    private int predictSparkBayesClassificationModel(NaiveBayesModel model, Vector vec) {
        return (int) model.predict(vec);
    }

}
