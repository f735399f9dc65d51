/*
 * Trains and evaluates a Spark MLlib naive Bayes text classifier. run creates a
 * NativeBayesTrainDocument for the path and key and takes its balanced per-type rows. It splits
 * each type into about 60% training and 40% test rows, trains on all training rows through an RDD
 * on the given JavaSparkContext, and predicts every test row. The predictions per type group go
 * into testResult, and the model and dictionary are then saved through the document object, whose
 * paths the getters expose afterwards.
 */
package com.ralnorix.cloudmining.ml.NLP.Classification.NativeBayes;

import com.ralnorix.cloudmining.ml.NLP.Classification.NativeBayes.Function.MyBayesInputFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.mllib.classification.NaiveBayes;
import org.apache.spark.mllib.classification.NaiveBayesModel;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.regression.LabeledPoint;

/**
 * 基于mllib的NativeBayes package的文本分类模型训练定理函数
 */
public class SparkTextNativeBayesTrain {
    private JavaSparkContext sc;
    private NativeBayesTrainDocument nativeBayesTrainDocument;

    /**
     * Key is the position of a type group in the balanced list, not the type value; each value
     * lists the predicted types for that group's test rows, and the true label is not stored here.
     */
    private Map<Integer, List<Integer>> testResult;


    public SparkTextNativeBayesTrain(JavaSparkContext sc) {
        this.sc = sc;
        testResult = new HashMap<>();
    }

    public void run(String hdfsPath, String key) {
        nativeBayesTrainDocument = new NativeBayesTrainDocument(hdfsPath, key);
        startSparkNativeBayesTrain();
    }

    public Map<Integer, List<Integer>> getTrainResult() {
        return testResult;
    }

    /**
     * Returns null until run has finished and the model has been saved.
     */
    public String getModelFilePath() {
        return nativeBayesTrainDocument.getModelFilePath();
    }

    public String getDictionaryPath() {
        return nativeBayesTrainDocument.getDictionaryFilePath();
    }

    private void startSparkNativeBayesTrain() {
        nativeBayesTrainDocument.resolveTrainDataSet();
        List<List<String>> libBayes = nativeBayesTrainDocument.getLibBayes();
        List<List<String>> libTrainBayes = new ArrayList<>();
        List<List<String>> libTestBayes = new ArrayList<>();

        //样本划分为训练样本集和测试样本集训练测试并调试模型，测试样本集选取0.4
        divideDataSet(libBayes, libTrainBayes, libTestBayes);

        // Group boundaries are dropped here; each row keeps its type inside the "type," prefix.
        List<String> input = new ArrayList<>();
        for (List<String> oneTypeLibBayes : libTrainBayes) {
            for (String libBayesLine : oneTypeLibBayes) {
                input.add(libBayesLine);
            }
        }
        // The model is trained on the training split only, and it is saved only after all test
        // rows have been predicted.
        NaiveBayesModel bayesModel = trainSparkBayesClassificationModel(input);

        for (int i = 0; i < libTestBayes.size(); i++) {
            List<Integer> predictList = new ArrayList<>();
            for (String line : libTestBayes.get(i)) {
                // A row "3,1.0 0 2.0 " loses its trailing space and splits into label 3.0 and
                // feature values 1.0, 0 and 2.0.
                line = line.trim();
                String[] items = line.split(",");
                double label = Double.parseDouble(items[0]);
                String[] strValue = items[1].split(" ");
                double[] value = new double[strValue.length];
                for (int j = 0; j < strValue.length; j++) {
                    value[j] = Double.parseDouble(strValue[j]);
                }
                LabeledPoint lbp = new LabeledPoint(label, Vectors.dense(value));
                int predict = testSparkBayesClassificationModel(bayesModel, lbp.features());
                predictList.add(predict);
            }
            testResult.put(i, predictList);
        }

        //保存模型
        nativeBayesTrainDocument.saveModel2Hdfs(bayesModel);
    }

    /**
     * 按所占比例划分训练集和测试集
     */
    private void divideDataSet(List<List<String>> libBayes, List<List<String>> libTrainBayes, List<List<String>> libTestBayes) {
        // Each group is split on its own: 83 rows give 83*0.4 = 33.2, truncated to 33 test rows
        // and 50 training rows, and a group of 2 gives 0 test rows.
        for (int i = 0; i < libBayes.size(); i++) {
            List<String> oneTypeLibBayes = libBayes.get(i);
            Set<Integer> libTrainBayesIndexSet = new HashSet<>();
            Set<Integer> libTestBayesIndexSet = new HashSet<>();
            for (int j = 0; j < oneTypeLibBayes.size(); j++) {
                libTrainBayesIndexSet.add(j);
            }

            int min = 0;
            int max = libTrainBayesIndexSet.size();
            double doubleTestSize = max * 0.4;
            int intTestSize = (int) doubleTestSize;
            Random random = new Random();
            List<Integer> libTestBayesIndexList = new ArrayList<>();
            while (libTestBayesIndexList.size() != intTestSize) {
                // The index lies in 0..max-1 because the modulo leaves nextInt(max) unchanged;
                // repeats are rejected, and the loop ends because intTestSize is at most 40% of
                // max distinct positions.
                int index = random.nextInt(max) % (max - min + 1) + min;
                //下标不允许重复
                if (!libTestBayesIndexList.contains(index)) {
                    libTestBayesIndexList.add(index);
                }
            }

            //测试样本集从原始集合删除
            //移除indexList中在之前筛选的测试集列表的所有元素
            libTrainBayesIndexSet.removeAll(libTestBayesIndexList);
            // Test and training index sets are disjoint, so each row lands in exactly one split.
            libTestBayesIndexSet.addAll(libTestBayesIndexList);

            List<String> oneTypeLibTrainBayes = new ArrayList<>();
            List<String> oneTypeLibTestBayes = new ArrayList<>();
            // Rows are taken in the sets' iteration order, which need not match the original row
            // order.
            for (int k : libTrainBayesIndexSet) {
                oneTypeLibTrainBayes.add(oneTypeLibBayes.get(k));
            }
            for (int k : libTestBayesIndexSet) {
                oneTypeLibTestBayes.add(oneTypeLibBayes.get(k));
            }
            libTrainBayes.add(oneTypeLibTrainBayes);
            libTestBayes.add(oneTypeLibTestBayes);
        }
    }

    //利用mllib的NativeBayes包训练模型
    private NaiveBayesModel trainSparkBayesClassificationModel(List<String> input) {
        // Each line still carries its "type," prefix, and MyBayesInputFunction maps it to a LabeledPoint.
        // The 1.0 passed to train is additive smoothing, so a word never seen with a type does not
        // drive that type's probability to zero. Word counts are non-negative, as naive Bayes
        // features must be.
        JavaRDD<String> data = sc.parallelize(input);
        JavaRDD<LabeledPoint> parsedData = data.map(new MyBayesInputFunction());
        //NaiveBayes中的train方法训练分类模型，传入的参数为RDD样本，lambda为1.0
        return NaiveBayes.train(parsedData.rdd(), 1.0);
    }

    //测试模型
    private int testSparkBayesClassificationModel(NaiveBayesModel model, Vector vec) {
        // Returns the predicted class cast to int; the training labels came from integer "type"
        // values, so the cast keeps them whole.
        return (int) model.predict(vec);
    }

}
