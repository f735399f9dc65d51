/*
 * Produces a summary string from the chosen JSON fields of an RDD of records. TSESDocument builds
 * one tab-prefixed line per record. The lines are parallelized again, and TSES_Sentence.getSummary
 * is called on them with an argument of 1.
 */
package com.ralnorix.cloudmining.ml.NLP.TSESRun;

import com.ralnorix.cloudmining.ml.NLP.AbstractExtract.TSES_Util.TSES_Sentence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;

/**
 * 摘要内容的提取
 */
public class TSES implements Serializable {
    private JavaSparkContext sc;
    private JavaRDD nlpDataFrame;
    private List<String> selectkeys;
    private  List lineList = new ArrayList<>();

    public TSES(JavaSparkContext sc, JavaRDD dataFrame, List<String> keys) {
        this.nlpDataFrame = dataFrame;
        this.sc = sc;
        this.selectkeys = keys;
    }

    public String run() {
        TSESDocument ts  = new TSESDocument(nlpDataFrame,selectkeys);
        lineList = ts.getLineList();
        JavaRDD rdd = sc.parallelize(lineList);
        TSES_Sentence summary = new TSES_Sentence();
        String result = summary.getSummary(rdd.rdd(), 1);
        // The shared context is closed before returning, so callers cannot reuse it.
        sc.stop();
        return result;
    }
}
