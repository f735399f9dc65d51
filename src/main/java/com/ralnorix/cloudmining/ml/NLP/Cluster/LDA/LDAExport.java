package com.ralnorix.cloudmining.ml.NLP.Cluster.LDA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.mllib.linalg.Vector;

import scala.Tuple2;

/**
 * Holds LDA output and turns topic word indices back into dictionary words.
 */
public class LDAExport implements Serializable {

    private List<Tuple2<Long,Vector>> theatList=null;
    private Tuple2<int[], double[]>[] topicWordsList=null;
    private List<String> dictionary=null;

    public void setTheatList(List<Tuple2<Long,Vector>> valThetaList){
        theatList=valThetaList;
    }

    public void setWordsList(Tuple2<int[], double[]>[] valTopicWordsList){
        topicWordsList=valTopicWordsList;
    }

    public void setDictionary(List<String> dict){
        dictionary=dict;
    }

    /**
     * Indices must refer to the dictionary set here, the one the documents were built from;
     * returns null until words are set.
     */
    public List<List<String>> getTopicWordsIndex() {
        if(topicWordsList==null){
            return null;
        }
        List<List<String>> topicWordsIndex=new ArrayList<>();
        for(Tuple2<?,?> tuple:topicWordsList) {
            List<String> itemTopicWordsID = new ArrayList<>();

            Object topicWordIndexObject=tuple._1();
            int wordIndexes[]=(int[]) topicWordIndexObject;
            for(int i=0;i<wordIndexes.length;i++) {
                itemTopicWordsID.add(dictionary.get(wordIndexes[i]));
            }

            topicWordsIndex.add(itemTopicWordsID);
        }
        return topicWordsIndex;
    }


    /**
     * Weights come in the same order as the words from getTopicWordsIndex.
     */
    public List<List<Double>> getTopicWordsValue() {
        if(topicWordsList==null){
            return null;
        }

        List<List<Double>> topicWordsValue=new ArrayList<>();
        for(Tuple2<?,?> tuple:topicWordsList) {
            List<Double> itemTopicWordsValue = new ArrayList<>();

            Object topicValueObject=tuple._2();
            double wordValues[]=(double[]) topicValueObject;
            for(int i=0;i<wordValues.length;i++) {
                itemTopicWordsValue.add(wordValues[i]);
            }

            topicWordsValue.add(itemTopicWordsValue);
        }
        return topicWordsValue;
    }

    public List<List<Double>> getTheta(){
        if(theatList==null){
            return null;
        }
        List<List<Double>> docTheatList=new ArrayList<>();
        Map<Long,Vector> docTheatMap=new HashMap<>();
        for(int i=0;i<theatList.size();i++){
            Tuple2<?,?> tuple=theatList.get(i);

            Object docIdObject=tuple._1();
            // Going through String accepts any boxed numeric id.
            long docId=Long.valueOf(String.valueOf(docIdObject));

            Object docThetaObject=tuple._2();
            Vector docTheta=(Vector) docThetaObject;

            docTheatMap.put(docId,docTheta);
        }
        // Rows come out by id 0..size-1, so ids must be contiguous from 0; a duplicate id keeps
        // only its last vector.
        for(long i=0;i<docTheatMap.size();i++){
            List<Double> itemdocTheat=new ArrayList<>();
            Vector vec=docTheatMap.get(i);
            double[] arraydocTheat=vec.toArray();
            for(double itemarraydocTheat:arraydocTheat){
                itemdocTheat.add(itemarraydocTheat);
            }
            docTheatList.add(itemdocTheat);
        }
        return docTheatList;
    }
}
