/*
 * Turns the chosen JSON fields of an RDD of records into text lines, runs a word2vec tool over
 * them and returns the tool's result pairs. run flattens the input through TSESDocument, which
 * collects the lines onto the driver. It then parallelizes them into a new RDD before passing that
 * on, and prints every pair before returning.
 */
package com.ralnorix.cloudmining.ml.NLP.JavaTextSimilarity;

import com.ralnorix.cloudmining.ml.NLP.TSESRun.TSESDocument;
import com.ralnorix.cloudmining.ml.NLP.TextSimilarity.Word2VecTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;

import scala.Tuple2;

public class Word2vecExport implements Serializable{
    private JavaSparkContext sc;
    private JavaRDD nlpDataFrame;
    private List<String> selectkeys;
    private  List lineList = new ArrayList<>();

    public Word2vecExport(JavaSparkContext sc, JavaRDD dataFrame,List<String> keys) {
        this.nlpDataFrame = dataFrame;
        this.sc = sc;
        this.selectkeys = keys;
    }

    public Tuple2<String, Object>[] run() {
        TSESDocument ts  = new TSESDocument(nlpDataFrame,selectkeys);
        lineList = ts.getLineList();
        JavaRDD rdd = sc.parallelize(lineList);
        Word2VecTool word2VecTool = new Word2VecTool();
        Tuple2<String, Object>[] result = word2VecTool.getWord2vec(rdd.rdd());
        System.out.println("JavaResult");
        for(int i=0;i<result.length;i++){
            System.out.println(result[i]._1()+" "+result[i]._2());
        }

        // The shared context is stopped here, so the same sc cannot run another job and run can
        // only be used once per context.
        sc.stop();
        return result;
    }
}
