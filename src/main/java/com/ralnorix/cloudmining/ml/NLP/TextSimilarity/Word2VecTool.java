/*
 * Trains a Word2Vec model on the lines, each split into lower-case English words, then finds the
 * most frequent word in the corpus and returns the 10 words the model ranks closest to it.
 */
package com.ralnorix.cloudmining.ml.NLP.TextSimilarity;

import com.ralnorix.cloudmining.ml.NLP.Utility.Tokenize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.mllib.feature.Word2Vec;
import org.apache.spark.mllib.feature.Word2VecModel;
import org.apache.spark.rdd.RDD;

import scala.Tuple2;

/**
 * 词向量：用Spark MLlib的Word2Vec训练，给出语料中最常见词的近义词
 */
public class Word2VecTool implements Serializable {

    /**
     * Returns (word, cosine similarity) pairs for the synonyms of the corpus's most frequent word.
     */
    public Tuple2<String, Object>[] getWord2vec(RDD<String> lines) {
        // words is not cached, so it is computed again for the fit and for the word count.
        JavaRDD<List<String>> words = lines.toJavaRDD().map(line -> {
            List<String> lineWords = new ArrayList<>();
            Tokenize.enTokenizeAndLowerCase(line, lineWords);
            return lineWords;
        });
        Word2VecModel model = new Word2Vec().fit(words);
        // The count reduce keeps the larger count; on a tie the left pair wins, so which tied word
        // is picked depends on partition order. An empty corpus makes reduce throw.
        String mostFrequent = words.flatMap(List::iterator)
                .mapToPair(word -> new Tuple2<>(word, 1))
                .reduceByKey(Integer::sum)
                .reduce((a, b) -> a._2() >= b._2() ? a : b)._1();
        return model.findSynonyms(mostFrequent, 10);
    }
}
