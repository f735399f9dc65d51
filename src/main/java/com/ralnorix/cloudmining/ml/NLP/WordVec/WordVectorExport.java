/*
 * Turns the selected keys of an RDD into lines via TSESDocument and spreads those lines over the
 * cluster. It then hands them to WordVec_TFIDF and prints each resulting pair.
 */
package com.ralnorix.cloudmining.ml.NLP.WordVec;

import com.ralnorix.cloudmining.ml.NLP.TSESRun.TSESDocument;
import com.ralnorix.cloudmining.ml.NLP.WordVector.WordVec_TFIDF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;

import scala.Tuple2;

public class WordVectorExport implements Serializable {
	private JavaSparkContext sc;
	private JavaRDD nlpDataFrame;
	private List<String> selectkeys;
	private List lineList = new ArrayList();

	public WordVectorExport(JavaSparkContext sc, JavaRDD dataFrame, List<String> keys) {
		this.nlpDataFrame = dataFrame;
		this.sc = sc;
		this.selectkeys = keys;
	}

	public Tuple2<Object, String>[] run() {
		TSESDocument ts = new TSESDocument(nlpDataFrame, selectkeys);
		lineList = ts.getLineList();
		// lineList is held on the driver, so parallelize sends it back out as a new RDD.
		JavaRDD rdd = sc.parallelize(lineList);
		WordVec_TFIDF wordVec_tfidf = new WordVec_TFIDF();
		Tuple2<Object, String>[] result = wordVec_tfidf.getWordvec_TFIDF(rdd.rdd());
		System.out.println("JavaResult");
		for (int i = 0; i < result.length; i++) {
			System.out.println(result[i]._1() + " " + result[i]._2());
		}
		// Stops the context passed in, so no further jobs can run on it after run returns.
		sc.stop();
		return result;
	}

}
