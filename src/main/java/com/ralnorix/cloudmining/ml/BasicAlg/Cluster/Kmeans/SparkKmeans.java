/*
 * Trains Spark MLlib's KMeans on space-separated numeric lines and labels every input point with
 * its cluster. run parses and caches the vectors, picks a train call from the optional
 * SparkKmeansContext, stores the model in a field and returns (cluster index, vector text) pairs.
 * predict reuses that stored model, so it works only after run.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Cluster.Kmeans;

import java.io.Serializable;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.clustering.KMeans;
import org.apache.spark.mllib.clustering.KMeansModel;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;

import scala.Tuple2;

public class SparkKmeans implements Serializable {


    private transient JavaSparkContext sc;

    private JavaRDD<String> input;

    private SparkKmeansContext kmeansContext;
    public KMeansModel model = null;

    public SparkKmeans(JavaSparkContext jsc) {
        this.sc = jsc;
    }

    public SparkKmeans(JavaSparkContext jsc, SparkKmeansContext kc) {
        this.sc = jsc;

        this.kmeansContext = kc;
    }

    /**
     * 运行这个驱动程序，返回每个点的 (聚类编号, 点)
     */
    public JavaRDD run(JavaRDD input) {
        JavaRDD<Vector> parseData = input.map(new Function<String, Vector>() {
            @Override
            public Vector call(String s) throws Exception {
                // Splits on single spaces only, so doubled spaces or tabs leave tokens that make
                // parseDouble throw.
                String[] primData = s.split(" ");
                double[] values = new double[primData.length];


                for (int i = 0; i < primData.length; i++) {
                    values[i] = Double.parseDouble(primData[i]);
                }

                return Vectors.dense(values);

            }
        });


        // Cached because training passes over the data repeatedly and the labeling map below reads
        // it again.
        parseData.cache();

//      聚类数目 最大迭代数 初始化方式
        if (kmeansContext != null) {

            int numCluster = kmeansContext.getNumCluster();
            int numIterations = kmeansContext.getNumIterations();

            if (kmeansContext.getInitializationMode() != null) {

                String initializationMode = kmeansContext.getInitializationMode();
                // Trains with the given initialization mode string.
                model = KMeans.train(parseData.rdd(), numCluster, numIterations, initializationMode);

            } else {

                model = KMeans.train(parseData.rdd(), numCluster, numIterations);
            }


        } else {
            // With no context, MLlib's default cluster count, iterations and initialization apply.
            model = new KMeans().run(parseData.rdd());
        }


        JavaRDD<Tuple2<Integer, String>> res = parseData.map(new Function<Vector, Tuple2<Integer, String>>() {
            @Override
            public Tuple2<Integer, String> call(Vector vector) throws Exception {
                // model is read through the enclosing instance shipped with the task, which is why
                // it is a non-transient field.
                return new Tuple2<Integer, String>(model.predict(vector), vector.toString());
            }
        });

        return res;
    }

    /*
     *@desc  根据perdict  方法，给出输入的一个向量，最后返回的是一个数字，聚类的位置
     * @param line 输入向量的值
     *@return 最后返回的是一个数字，聚类的位置
    */
    public int predict(String[] line) {
        // The line must hold as many numbers as the training vectors had.
        double[] doubles = new double[line.length];
        for (int i = 0; i < line.length; i++) {
            doubles[i] = Double.parseDouble(line[i]);
        }

        return model.predict(Vectors.dense(doubles));

    }
}
