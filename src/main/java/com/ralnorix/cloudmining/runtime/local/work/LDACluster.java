package com.ralnorix.cloudmining.runtime.local.work;

import com.ralnorix.cloudmining.ml.NLP.Cluster.LDA.SparkLDA;
import com.ralnorix.cloudmining.runtime.work.LDA;

import java.util.Arrays;
import java.util.List;

import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaSparkContext;

/**
 * Local implementation of LDA; args are the JSON-lines path, the topic count, the iteration count
 * and the JSON keys whose text is clustered.
 */
public class LDACluster implements LDA {

    public static void main(String[] args) {
        new LDACluster().run(args);
    }

    @Override
    public void run(String[] args) {
        JavaSparkContext sc = new JavaSparkContext(new SparkConf().setAppName("LDACluster").setMaster("local[*]"));
        // -1 lets Spark choose the topic and document concentrations.
        SparkLDA lda = new SparkLDA(sc, Integer.parseInt(args[1]), Integer.parseInt(args[2]), -1, -1);
        lda.run(sc.textFile(args[0]), args[0], Arrays.asList(Arrays.copyOfRange(args, 3, args.length)));
        List<List<String>> words = lda.getTopicWords();
        List<List<Double>> values = lda.getTopicWordsValue();
        for (int i = 0; i < words.size(); i++) {
            System.out.println("topic " + i + ": " + words.get(i) + " " + values.get(i));
        }
    }
}
