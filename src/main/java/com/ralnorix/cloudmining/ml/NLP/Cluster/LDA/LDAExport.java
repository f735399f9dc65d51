/*
 * Holds LDA results handed over through the setters and reshapes them into nested Java lists:
 * per-topic words looked up in the dictionary, per-topic weights, and per-document topic mixtures
 * ordered by document id. Each getter returns null if its source was never set.
 */
package com.ralnorix.cloudmining.ml.NLP.Cluster.LDA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.mllib.linalg.Vector;

import scala.Tuple2;

public class LDAExport implements Serializable {

    /**
     * Pairs of document id and topic-mixture vector, in whatever order the caller collected them.
     */
    private List<Tuple2<Long,Vector>> thetaList=null;
    /**
     * One tuple per topic: word indices into the dictionary and their matching weights.
     */
    private Tuple2<int[], double[]>[] topicWordsList=null;
    private List<String> dictionary=null;

    public void setThetaList(List<Tuple2<Long,Vector>> valThetaList){
        thetaList=valThetaList;
    }

    public void setWordsList(Tuple2<int[], double[]>[] valTopicWordsList){
        topicWordsList=valTopicWordsList;
    }

    public void setDictionary(List<String> dict){
        dictionary=dict;
    }

    public List<List<String>> getTopicWords() {
        if(topicWordsList==null){
            return null;
        }
        List<List<String>> topicWords=new ArrayList<>();
        for(Tuple2<int[], double[]> tuple:topicWordsList) {
            List<String> itemTopicWords = new ArrayList<>();

            // Each index must fall inside the dictionary passed to setDictionary, which has to be
            // the one that built the corpus; otherwise get throws IndexOutOfBoundsException or
            // returns the wrong word.
            int wordIndexes[]=tuple._1();
            for(int i=0;i<wordIndexes.length;i++) {
                itemTopicWords.add(dictionary.get(wordIndexes[i]));
            }

            topicWords.add(itemTopicWords);
        }
        return topicWords;
    }


    /**
     * Weights come in the same order as the words from getTopicWords.
     */
    public List<List<Double>> getTopicWordsValue() {
        if(topicWordsList==null){
            return null;
        }

        List<List<Double>> topicWordsValue=new ArrayList<>();
        for(Tuple2<int[], double[]> tuple:topicWordsList) {
            List<Double> itemTopicWordsValue = new ArrayList<>();

            double wordValues[]=tuple._2();
            for(int i=0;i<wordValues.length;i++) {
                itemTopicWordsValue.add(wordValues[i]);
            }

            topicWordsValue.add(itemTopicWordsValue);
        }
        return topicWordsValue;
    }

    public List<List<Double>> getTheta(){
        if(thetaList==null){
            return null;
        }
        List<List<Double>> docThetaList=new ArrayList<>();
        // Keyed by id so that the output follows ids 0, 1, 2, … whatever the collection order; a
        // duplicate id keeps the last vector.
        Map<Long,Vector> docThetaMap=new HashMap<>();
        for(int i=0;i<thetaList.size();i++){
            Tuple2<Long,Vector> tuple=thetaList.get(i);

            docThetaMap.put(tuple._1(),tuple._2());
        }
        // Ids must run from 0 to size-1 without gaps; a missing id makes vec null, and toArray
        // then throws NullPointerException.
        for(long i=0;i<docThetaMap.size();i++){
            List<Double> itemDocTheta=new ArrayList<>();
            Vector vec=docThetaMap.get(i);
            double[] arrayDocTheta=vec.toArray();
            for(double itemArrayDocTheta:arrayDocTheta){
                itemDocTheta.add(itemArrayDocTheta);
            }
            docThetaList.add(itemDocTheta);
        }
        return docThetaList;
    }
}
