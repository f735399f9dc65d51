/*
 * Trains one-vs-one linear SVMs on labelled sparse text vectors with Spark MLlib, then labels each
 * sample by majority vote among those models. run creates an SVMTrainDocument from source and key.
 * startSparkSVMTrain then asks that document for one list of libSVM-style lines per class and for
 * the dictionary size, and trains one binary model for each pair of classes. It re-predicts every
 * sample, stores the predictions in testResult and hands the models back to the document for
 * saving. The path getters read from that document, so run must be called before them.
 */
package com.ralnorix.cloudmining.ml.NLP.Classification.SVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.mllib.classification.SVMModel;
import org.apache.spark.mllib.classification.SVMWithSGD;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.regression.LabeledPoint;

public class SparkTextSVMTrain {

    private JavaSparkContext sc;
    private SVMTrainDocument svmTrainDocument;
    /**
     * Keyed by a class's position in the libSVM list; each value holds the predicted class of that
     * class's samples, in their list order.
     */
    private Map<Integer,List<Integer>> testResult;

    public SparkTextSVMTrain(JavaSparkContext sc,JavaRDD dataFrame){
        this.sc=sc;
        testResult=new HashMap<>();
    }

    public void run(JavaRDD dataFrame,String source,String key){
        svmTrainDocument=new SVMTrainDocument(source,key);
        startSparkSVMTrain();
    }

    public Map<Integer,List<Integer>> getTrainResult() {
        return testResult;
    }

    public String getModelFilePath() {
        return svmTrainDocument.getModelFilePath();
    }

    public String getDictionaryPath(){
        return svmTrainDocument.getDictionaryFilePath();
    }

    private void startSparkSVMTrain(){
        svmTrainDocument.resolveTrainDataSet();
        List<List<String>> libSVM=svmTrainDocument.getLibSVM();
        int dictionarySize=svmTrainDocument.getDictionarySize();
        //one-vs-one
        List<List<SVMSaveModel>> binaryClassificationModelList=new ArrayList<>();
        // With n classes this trains n(n-1)/2 models. For 3 classes the pairs are (0,1), (0,2) and
        // (1,2), stored as row 0 = [0v1, 0v2] and row 1 = [1v2], so row i holds class i against
        // each later class in increasing order.
        for(int i=0;i<libSVM.size();i++){
            List<SVMSaveModel> oneTypeModelList=new ArrayList<>();
            //relabel samples of class i as 0 and samples of class j as 1
            for(int j=i+1;j<libSVM.size();j++){
                List<String> input=new ArrayList<>();
                int sizeA=libSVM.get(i).size();
                for(String temp:libSVM.get(i)){
                    // The label, up to the first space, is replaced; e.g. "13 5:1.0" becomes
                    // "0 5:1.0".
                    temp=temp.substring(temp.indexOf(" "),temp.length());
                    input.add("0"+temp);
                }
                int sizeB=libSVM.get(j).size();
                for(String temp:libSVM.get(j)){
                    temp=temp.substring(temp.indexOf(" "),temp.length());
                    input.add("1"+temp);
                }
                SVMSaveModel model=trainSparkSVMBinaryClassificationModel(input,dictionarySize,i,j,sizeA,sizeB);
                oneTypeModelList.add(model);
            }
            // Only the last class yields an empty row, so skipping it keeps each row's position
            // equal to its class index i, which the vote decoding relies on.
            if(!oneTypeModelList.isEmpty()) {
                binaryClassificationModelList.add(oneTypeModelList);
            }
        }

        // Predictions cover every sample, including those the models were trained on, so
        // testResult is not a held-out score.
        for(int i=0;i<libSVM.size();i++){
            List<Integer> predictList=new ArrayList<>();
            for(String strVector:libSVM.get(i)){
                String[] items=strVector.trim().split(" ");
                int[] index=new int[items.length-1];
                double[] value=new double[items.length-1];
                for(int j=1;j<items.length;j++){
                    String[] temp=items[j].split(":");
                    // Feature indices in the lines are 1-based; "5:1.0" fills position 4 of a
                    // vector of length dictionarySize.
                    index[j-1]=Integer.parseInt(temp[0])-1;
                    value[j-1]=Double.parseDouble(temp[1]);
                }
                int predict=testSparkSVMMultiClassificationModel(binaryClassificationModelList, Vectors.sparse(dictionarySize,index,value));
                predictList.add(predict);
            }
            testResult.put(i,predictList);
        }

        //save to hdfs
        svmTrainDocument.saveModel2Hdfs(binaryClassificationModelList);
    }

    /**
     * Builds points from the relabelled lines, splits them 60/40, trains on the larger part and
     * measures accuracy on the smaller one. Lines that fail to parse are printed and left out, so
     * the split counts can add up to less than sizeA + sizeB.
     */
    private SVMSaveModel trainSparkSVMBinaryClassificationModel(List<String> input,int dictionarySize,int typeA,int typeB,int sizeA,int sizeB){
        List<LabeledPoint> inputLabeledPointList=new ArrayList<>();
        for(String line:input){
            try {
                LabeledPoint lp = this.generateLabeledPoint(line, dictionarySize);
                inputLabeledPointList.add(lp);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        JavaRDD<LabeledPoint> data=sc.parallelize(inputLabeledPointList);
        // Split initial RDD into two... [60% training data, 40% testing data].
        double[] splitDataWeight={0.6, 0.4};
        // The fixed seed 11 makes the split repeatable for the same input order.
        JavaRDD<LabeledPoint>[] splitData=data.randomSplit(splitDataWeight,11l);
        JavaRDD<LabeledPoint> trainData=splitData[0];
        JavaRDD<LabeledPoint> testData=splitData[1];
        long numTrain=trainData.count();
        long numTest=testData.count();
        // Run training algorithm to build the model.
        SVMWithSGD svmSGDImpl=new SVMWithSGD();
        // Step size 1.0, the whole training set on each step (fraction 1.0) and 10 SGD iterations;
        // other SVMWithSGD settings keep their defaults.
        svmSGDImpl.optimizer().setStepSize(1.0).setMiniBatchFraction(1.0).setNumIterations(10);
        SVMModel model = svmSGDImpl.run(trainData.rdd());

        int sameSize=0;
        for (LabeledPoint lp:testData.collect()){
            // With its default threshold an SVMModel predicts 0.0 or 1.0, so it compares directly
            // with the 0/1 labels.
            if(lp.label()==model.predict(lp.features())){
                sameSize++;
            }
        }
        // Accuracy on the held-out part: 30 correct of 40 gives 0.75. If the split leaves no test
        // points, 0.0/0.0 yields NaN.
        double precise=(sameSize+0.0)/(numTest+0.0);
        return new SVMSaveModel(model,typeA,typeB,sizeA,sizeB,(int)numTrain,(int)numTest,precise);
    }

    /**
     * Runs each pairwise model on vec and returns the class with the most votes. The model at row
     * i, column j compares class i with class i+j+1, so a prediction of 0 votes for i and a
     * prediction of 1 votes for i+j+1; e.g. row 0, column 1 predicting 1 votes for class 2.
     */
    private int testSparkSVMMultiClassificationModel(List<List<SVMSaveModel>> binaryClassificationModelList,Vector vec){
        Map<Double,Integer> resultMap=new HashMap<>();
        double resultItem=0;
        for(int i=0;i<binaryClassificationModelList.size();i++){
            for(int j=0;j<binaryClassificationModelList.get(i).size();j++){
                double modelResult=binaryClassificationModelList.get(i).get(j).getSVMModel().predict(vec);
                if(modelResult==0.0){
                    resultItem=i;
                }else {
                    resultItem=j+i+1;
                }
                if (resultMap.keySet().contains(resultItem)) {
                    resultMap.put(resultItem, resultMap.get(resultItem) + 1);
                } else {
                    resultMap.put(resultItem, 1);
                }
            }
        }
        // Starts from the first key in HashMap order, and the strict > keeps an earlier key on
        // ties. With no models at all (a single class) the map is empty and next() throws
        // NoSuchElementException.
        double result=resultMap.keySet().iterator().next();
        for(double resultTemp:resultMap.keySet()){
            if(resultMap.get(resultTemp)>resultMap.get(result)){
                result=resultTemp;
            }
        }
        return (int)result;
    }

    /**
     * Expects "label idx:val idx:val ..." split on single spaces and shifts indices from 1-based
     * to 0-based. A token without a colon or with a non-numeric part throws; the caller catches
     * this and drops the line.
     */
    private LabeledPoint generateLabeledPoint(String line,int dictionarySize){
        String[] items=line.split(" ");
        double label=Double.parseDouble(items[0]);
        int[] index=new int[items.length-1];
        double[] value=new double[items.length-1];
        for(int i=1;i<items.length;i++){
            String[] temp=items[i].split(":");
            index[i-1]=Integer.parseInt(temp[0])-1;
            value[i-1]=Double.parseDouble(temp[1]);
        }
        return new LabeledPoint(label,Vectors.sparse(dictionarySize,index,value));
    }
}
