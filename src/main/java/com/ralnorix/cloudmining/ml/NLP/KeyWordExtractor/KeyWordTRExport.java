/*
 * Extracts keywords from the chosen JSON fields of an RDD of records and returns them as one
 * string. TSESDocument joins the fields of each record and gathers the lines onto the driver. They
 * are then redistributed with parallelize and handed to KeywordExtractor with an argument of 3.
 */
package com.ralnorix.cloudmining.ml.NLP.KeyWordExtractor;

import com.ralnorix.cloudmining.ml.NLP.KeyWordExtract.KeywordExtractor;
import com.ralnorix.cloudmining.ml.NLP.TSESRun.TSESDocument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;

public class KeyWordTRExport implements Serializable {
    private JavaSparkContext sc;
    private JavaRDD nlpDataFrame;
    private List<String> selectkeys;
    private List lineList = new ArrayList<>();

    public KeyWordTRExport(JavaSparkContext sc, JavaRDD dataFrame, List<String> keys) {
        this.nlpDataFrame = dataFrame;
        this.sc = sc;
        this.selectkeys = keys;
    }

    public String run() {
        TSESDocument ts = new TSESDocument(nlpDataFrame, selectkeys);
        lineList = ts.getLineList();
        JavaRDD rdd = sc.parallelize(lineList);
        KeywordExtractor keyWord = new KeywordExtractor();
        String result = keyWord.getKeyWord(rdd.rdd(), 3);
        System.out.println(result);
        // After this call the context is closed, so no later job may use sc.
        sc.stop();
        return result;
    }

}
