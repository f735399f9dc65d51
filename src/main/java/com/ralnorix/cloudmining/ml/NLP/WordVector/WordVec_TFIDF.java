/*
 * Scores each English word in the corpus. Every line becomes a term-count vector over one shared
 * vocabulary, Spark's IDF reweights those counts, and the per-line TF-IDF vectors are summed into
 * one weight per word. The result is sorted with the highest weight first.
 */
package com.ralnorix.cloudmining.ml.NLP.WordVector;

import com.ralnorix.cloudmining.ml.NLP.Utility.Tokenize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.mllib.feature.IDF;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.rdd.RDD;

import scala.Tuple2;

/**
 * 词的TF-IDF权重，IDF由Spark MLlib计算
 */
public class WordVec_TFIDF implements Serializable {

    /**
     * Each line is a document; a word's weight is its TF-IDF summed over the lines. The pairs
     * (weight, word) come highest first.
     */
    public Tuple2<Object, String>[] getWordvec_TFIDF(RDD<String> lines) {
        JavaRDD<List<String>> docs = lines.toJavaRDD().map(line -> {
            List<String> words = new ArrayList<>();
            Tokenize.enTokenizeAndLowerCase(line, words);
            return words;
        });
        // The order of the collected vocabulary fixes each word's vector index; indexOf is
        // captured by the closure below and shipped to the executors.
        List<String> vocabulary = docs.flatMap(List::iterator).distinct().collect();
        Map<String, Integer> indexOf = new HashMap<>();
        for (int i = 0; i < vocabulary.size(); i++) {
            indexOf.put(vocabulary.get(i), i);
        }
        JavaRDD<Vector> tf = docs.map(words -> {
            // Vectors are dense and sized to the whole vocabulary, so memory grows with vocabulary
            // size times the number of lines.
            double[] counts = new double[indexOf.size()];
            for (String word : words) {
                counts[indexOf.get(word)]++;
            }
            return Vectors.dense(counts);
        });
        JavaRDD<Vector> tfidf = new IDF().fit(tf).transform(tf);
        // Adds b into a in place. For lines "a a" and "b", each word appears in 1 of 2 documents,
        // so IDF = log(3/2) ≈ 0.405; a then scores 2 × 0.405 = 0.81 and b scores 0.405.
        double[] weights = tfidf.map(Vector::toArray).reduce((a, b) -> {
            for (int i = 0; i < a.length; i++) {
                a[i] += b[i];
            }
            return a;
        });
        List<Tuple2<Object, String>> result = new ArrayList<>();
        for (int i = 0; i < weights.length; i++) {
            result.add(new Tuple2<>(weights[i], vocabulary.get(i)));
        }
        // The weights sit boxed in the Object slot of each pair, so they are cast back to Double
        // for the comparison.
        result.sort((a, b) -> Double.compare((Double) b._1(), (Double) a._1()));
        return result.toArray(new Tuple2[0]);
    }
}
