/*
 * Turns an RDD of JSON strings into LDA input. The constructor maps each string to the tab-joined
 * values of the selected keys and collects the results into lineList on the driver. getCorpus then
 * tokenizes each line, counts its words, builds dictionary from the union of all words and returns
 * one dense count vector per line, in lineList order. getDictionary returns the list whose
 * positions match vector positions; it stays empty until getCorpus has run. readDocs fills
 * lineList in a similar way from the files under inputPath instead of from the RDD.
 */
package com.ralnorix.cloudmining.ml.NLP.Cluster.LDA;

import com.ralnorix.cloudmining.ml.NLP.Utility.Tokenize;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LDA Input Parse Class
 */
public class LDADocument implements Serializable {
    /**
     * Word Dictionary Built From The Docs
     */
    private List<String> dictionary=new ArrayList<>();

    /**
     * The Line Doc Data Need To Train
     */
    private List<String> lineList=new ArrayList<>();

    /**
     * Document File Path
     */
    private String inputPath;

    /**
     * Select Key
     */
    private List<String> selectKeys;

    /**
     * Holds the raw input; the map in readRDD treats each element as a JSON string.
     */
    private JavaRDD dataFrame;




    /**
     * LDADocument Constructor
     * @param source File Name Or File Path
     */
    public LDADocument(JavaRDD dataFrame,String source,List<String> keys){
        this.inputPath=source;
        this.selectKeys=keys;
        this.dataFrame=dataFrame;
        readRDD();
    }

    private void readRDD(){
        // The anonymous Function reads selectKeys through the enclosing LDADocument, so that
        // object is shipped to the executors with it and has to be serializable.
        JavaRDD rdd=dataFrame.map(new Function<String,String>() {
            // A single field per function instance, overwritten on each call and read only after
            // parsing has just succeeded.
            JSONObject jsonObject=null;
            @Override
            public String call(String s){
                // Null and unparseable inputs both yield an empty string, which getLineWordsList
                // later replaces with the previous line's text.
                if(s==null){
                    return "";
                }
                boolean errorFlag=false;
                try {
                    jsonObject=new JSONObject(s);
                }catch (JSONException e){
                    errorFlag=true;
                }
                String keyString="";
                if(errorFlag==false){
                    for(String key:selectKeys){
                        try {
                            // Each readable key appends a tab and its value, and a key that
                            // getString cannot read is skipped; with keys title and body and only
                            // title present, the result is "\tHello".
                            keyString += "\t" + jsonObject.getString(key);
                        }catch (JSONException e){
                            continue;
                        }
                    }
                }
                return keyString;
            }
        });
        // collect pulls every line to the driver, so all the selected text must fit in driver
        // memory.
        lineList=rdd.collect();
    }


    /**
     * Read Document From HDFS
     */
    private void readDocs(){
        // Reads every non-directory file under inputPath, one JSON object per line; unlike
        // readRDD, a line missing any key is dropped whole.
        Configuration conf=new Configuration();
        BufferedReader br=null;
        try {
            // The FileSystem is chosen from the scheme of inputPath, such as hdfs or file.
            FileSystem fs=FileSystem.get(URI.create(inputPath),conf);
            FileStatus[] fileList=fs.listStatus(new Path(inputPath));
            for(FileStatus file:fileList) {
                if (!file.isDirectory()) {
                    FSDataInputStream inputStream = fs.open(file.getPath());
                    br = new BufferedReader(new InputStreamReader(inputStream));
                    String line = null;
                    JSONObject jsonObject=null;
                    while ((null != (line = br.readLine()))) {
                        String keyString="";
                        try {
                            jsonObject=new JSONObject(line);
                            for(String key:selectKeys){
                                keyString += "\t" + jsonObject.getString(key);
                            }
                            lineList.add(keyString);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        System.out.println("readDoc is "+lineList);
    }

    /**
     * Get Corpus
     */
    public List<Vector> getCorpus(){
        // Each document becomes a vector of word counts over the dictionary, e.g. cat=0, dog=4
        // with counts 2 and 1 give [2, 0, 0, 0, 1, ...].
        List<Map<String,Integer>> lineWordsFreqList=this.getLineWordsFreq();
        // The union goes through a HashSet, so dictionary order follows hash iteration, not first
        // appearance; indices only hold together with the dictionary built in the same call.
        Set<String> keySet=new HashSet<>();
        for(Map<String,Integer> itemMap:lineWordsFreqList){
            Set<String> itemKeySet=itemMap.keySet();
            keySet.addAll(itemKeySet);
        }

        // Cleared first so that a repeated call rebuilds the dictionary rather than appending to
        // it.
        dictionary.clear();
        for(String itemwords:keySet){
            dictionary.add(itemwords);
        }

        //word to int
        int wordInDictionaryIndex=0;
        Map<String,Integer> wordToIndexMap=new HashMap<>();
        for(String word:dictionary){
            wordToIndexMap.put(word,wordInDictionaryIndex++);
        }

        List<List<Double>> wordsIndexList=new ArrayList<>();
        List<List<Double>> wordsFreqList=new ArrayList<>();
        for(Map<String,Integer> lineWordsFreq:lineWordsFreqList){
            List<Double> wordsIndex=new ArrayList<>();
            List<Double> wordsFreq=new ArrayList<>();
            for(String word:lineWordsFreq.keySet()){
                wordsIndex.add(wordToIndexMap.get(word)+0.0);
                wordsFreq.add(lineWordsFreq.get(word)+0.0);
            }
            wordsIndexList.add(wordsIndex);
            wordsFreqList.add(wordsFreq);
        }

        List<Vector> corpus=new ArrayList<>();
        for(int i=0;i<wordsIndexList.size();i++){
            // Dense vectors have one slot per dictionary word: 5000 words give 5000 doubles per
            // document, most of them zero.
            double[] arry=new double[dictionary.size()];
            for(int j=0;j<wordsIndexList.get(i).size();j++){
                arry[wordsIndexList.get(i).get(j).intValue()]=wordsFreqList.get(i).get(j);
            }
            corpus.add(Vectors.dense(arry));
        }

        return corpus;
    }

    /**
     * Get Word List For Each Doc
     */
    private List<List<String>> getLineWordsList(){
        List<List<String>> lineWordsList=new ArrayList<>();
        // An empty or null line reuses the text of the previous non-empty line; before any such
        // line, the placeholder string is used.
        String lastline="nerc";
        for(String line:lineList){
            if(line==null||line.equals("")){
                line=lastline;
            }else {
                lastline=line;
            }
            List<String> itemwords=new ArrayList<>();
            // Tokenize is given itemwords to fill. If nothing is added, the placeholder word goes
            // in, so every document vector has at least one non-zero count.
            Tokenize.enTokenizeAndLowerCase(line,itemwords);
            if(itemwords.size()==0){
                itemwords.add("nerc");
            }
            lineWordsList.add(itemwords);
        }
        return lineWordsList;
    }

    /**
     * Get Each Doc Word Frequence
     */
    private List<Map<String,Integer>> getLineWordsFreq(){
        List<Map<String,Integer>> lineWordsFreqList=new ArrayList<>();
        List<List<String>> lineWordsList=this.getLineWordsList();
        for(List<String> temp:lineWordsList){
            Map<String,Integer> itemMap=new HashMap<>();
            for(String itemwords:temp){
                // Counts repeats, e.g. [a, b, a] gives {a=2, b=1}.
                if(itemMap.keySet().contains(itemwords)){
                    itemMap.put(itemwords,itemMap.get(itemwords)+1);
                }else {
                    itemMap.put(itemwords, 1);
                }
            }
            lineWordsFreqList.add(itemMap);
        }
        return lineWordsFreqList;
    }

    /**
     * Get Word Dictionary
     */
    public List<String> getDictionary(){
        return dictionary;
    }
}
