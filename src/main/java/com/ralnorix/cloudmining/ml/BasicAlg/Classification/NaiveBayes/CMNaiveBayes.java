/*
 * Trains a naive Bayes classifier on Spark from whitespace-separated lines: the first token is a
 * numeric label and the rest are numeric features. Vectors are then scored on the driver. run
 * parses the RDD and counts points per label to build log priors in pi. It counts each label,
 * feature position and value triple to build log conditional probabilities in theta, and keeps a
 * per-label fallback in unknownTheta for unseen triples. run stops the Spark context at its end,
 * so call it once, before predict.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Classification.NaiveBayes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.api.java.function.Function2;
import org.apache.spark.api.java.function.PairFunction;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;

import scala.Tuple2;

public class CMNaiveBayes implements Serializable {

    /**
     * Marked transient because the anonymous function classes below hold a reference to this
     * object, and Spark serializes them with it.
     */
    private transient JavaSparkContext sc;
    private JavaRDD<String> inputData;
    private double lambda = 1.0;//拉普拉斯平滑系数

    /**
     * labels, pi and the local per-label counts share one index order, taken from the collected
     * reduceByKey result.
     */
    double[] labels;//存放所有的label
    double[] pi;//先验概率向量
    /**
     * Keys join label, feature position and feature value with underscores, such as "1.0_2_3.0",
     * and the values are log probabilities.
     */
    Map<String, Double> theta;//后验概率集合
    /**
     * Holds one fallback log probability per label, used for triples absent from theta.
     */
    Map<Double, Double> unknownTheta;

    public CMNaiveBayes(JavaRDD<String> rdd, JavaSparkContext sc) {
        this.inputData = rdd;
        this.sc = sc;
    }

    public CMNaiveBayes(JavaRDD<String> rdd, JavaSparkContext sc, double lambda) {
        this.inputData = rdd;
        this.sc = sc;
        this.lambda = lambda;
    }

    public void run() {

        System.out.println("================ start CMNaiveBayes running ==================");


        JavaPairRDD<Double, Vector> parseData = formatData(inputData);

        //求先验概率类别 category:num_category
        JavaPairRDD<Double, Integer> mapData = parseData.mapToPair(new PairFunction<Tuple2<Double, Vector>, Double, Integer>() {
            @Override
            public Tuple2<Double, Integer> call(Tuple2<Double, Vector> doubleVectorTuple2) throws Exception {
                // Emitting (label, 1) lets reduceByKey yield the number of points per label.
                return new Tuple2(doubleVectorTuple2._1(), 1);
            }
        });

        List<Tuple2<Double, Integer>> piData = mapData.reduceByKey(new Function2<Integer, Integer, Integer>() {
            @Override
            public Integer call(Integer integer, Integer integer2) throws Exception {
                return integer + integer2;
            }
        }).collect();

        // Assumes the RDD is non-empty and every vector has the length of the first one.
        int numFeatures = parseData.first()._2().size();//特征数量

        int numLabels = piData.size();//分类数
        int totalLabels = 0;//样本总数
        for (Tuple2<Double, Integer> ele : piData) {
            totalLabels += ele._2();
        }

        pi = new double[numLabels];
        labels = new double[numLabels];
        int[] numLabelsi = new int[numLabels];//属于labels[i]的向量个数

        //计算先验概率每个元素 log(p(ci)+lambda)-log(N+k*lambda)
        double piLogDenom = Math.log(totalLabels + numLabels * lambda);//log(D+k*lambda)
        // With 10 points, 2 labels and lambda 1, a label with 4 points gets pi = log(5) - log(12),
        // about -0.875.
        int i = 0;
        for (Tuple2<Double, Integer> ele : piData) {
            labels[i] = ele._1();
            pi[i] = Math.log(ele._2() + lambda) - piLogDenom;
            numLabelsi[i] = ele._2();
            i++;
        }


        //求条件概率
        List<Iterable<Tuple2<String, Integer>>> list = parseData.groupByKey().
                map(new Function<Tuple2<Double, Iterable<Vector>>, Iterable<Tuple2<String, Integer>>>() {
                    @Override
                    public Iterable<Tuple2<String, Integer>> call(Tuple2<Double, Iterable<Vector>> doubleIterableTuple2) throws Exception {

                        // Each call handles one label group, so the map never mixes labels; the
                        // key prefix is that group's label as text.
                        Map<String, Integer> map = new HashMap<String, Integer>();

                        for (Vector v : doubleIterableTuple2._2()) {
                            // i restarts at 0 for each vector, so the middle part of the key is
                            // the feature's position.
                            int i = 0;
                            double[] trainDataFeatures = v.toArray();
                            for (double feature : trainDataFeatures) {
                                String key = doubleIterableTuple2._1() + "_" + i + "_" + feature;
                                if (!map.containsKey(key)) {
                                    map.put(key, 1);
                                } else {
                                    map.put(key, map.get(key) + 1);
                                }
                                i++;
                            }
                        }
                        List<Tuple2<String, Integer>> list = new ArrayList<Tuple2<String, Integer>>();
                        for (String key : map.keySet()) {
                            list.add(new Tuple2(key, map.get(key)));
                        }

                        return list;
                    }


                }).collect();

        theta = new HashMap<String, Double>();
        for (Iterable<Tuple2<String, Integer>> category : list) {

            int categoryNum = 0;
            boolean flag = false;

            for (Tuple2<String, Integer> tuple : category) {
                // Splitting on "_" gives the label text at [0] and the feature position at [1].
                // The label text matches String.valueOf of a stored label, the same double-to-text
                // form used when the key was built.
                String categoryName = tuple._1().split("_")[0];
                String feature = tuple._1().split("_")[1];
                // All tuples in a group share one label, so flag limits the label search to the
                // first tuple.
                if (!flag) {

                    for (int j = 0; j < labels.length; j++) {
                        if (categoryName.equals(String.valueOf(labels[j]))) {
                            categoryNum = numLabelsi[j];
                            flag = true;
                        }
                    }
                }
                //log(fi+lambda)-log(ni+n*lambda)
                double thetaLogDenom = Math.log(categoryNum + numFeatures * lambda);
                // This is the log of the smoothed count over (points in label + numFeatures *
                // lambda). A triple seen 3 times in a 4-point label, with 5 features and lambda 1,
                // gives log(4) - log(9), about -0.811.
                double thetai = Math.log(tuple._2() + lambda);
                theta.put(tuple._1(), thetai - thetaLogDenom);
            }
        }

        //未出现特征
        unknownTheta = new HashMap<Double, Double>();
        for (int l = 0; l < labels.length; l++) {
            // Same formula with a zero count; predict uses it when a triple never appeared for
            // that label.
            double pro = Math.log(lambda) - Math.log(numLabelsi[l] + numFeatures * lambda);
            unknownTheta.put(labels[l], pro);
        }

        // After this no Spark job can run on the context; predict reads only the arrays and maps
        // filled above.
        sc.stop();

    }


    public Double predict(Vector testData) {

        double maxLabel = 0;
        // Tracking the smallest negated score selects the label with the highest log score, and
        // the strict comparison keeps the first label on a tie.
        double maxLabelPro = Double.MAX_VALUE;
        int n = 0;
        for (int i = 0; i < labels.length; i++) {
            double label = labels[i];
            double labelPro = 0;
            int j = 0;
            // j is the feature position, matching the key layout used when theta was built.
            for (double feature : testData.toArray()) {
                String key = label + "_" + j + "_" + feature;
                if (!theta.containsKey(key)) {
                    labelPro += unknownTheta.get(label);
                } else {
                    labelPro += theta.get(label + "_" + j + "_" + feature);
                }
                j++;
            }
            // Adding the log prior to the summed log conditionals gives the log of prior times
            // likelihood.
            labelPro = pi[i] + labelPro;
            if (-labelPro < maxLabelPro) {
                maxLabelPro = -labelPro;
                maxLabel = labels[i];
            }
            System.out.println(label + ":" + labelPro);
        }

        return maxLabel;
    }


    public JavaPairRDD<Double, Vector> formatData(JavaRDD<String> inputData) {
        JavaPairRDD<Double, Vector> parseData = inputData.mapToPair(new
                                                                            PairFunction<String, Double, Vector>() {
                                                                                @Override
                                                                                public Tuple2<Double, Vector> call(String s) throws Exception {
                                                                                    // A line must not start with whitespace, since the
                                                                                    // empty first token would then fail to parse as a
                                                                                    // double.
                                                                                    String[] line = s.split("\\s+");
                                                                                    double label = Double.parseDouble(line[0]);
                                                                                    double[] features = new double[line.length - 1];
                                                                                    for (int i = 0; i < features.length; i++)
                                                                                        features[i] = Double.parseDouble(line[i + 1]);
                                                                                    return new Tuple2<Double, Vector>(label, Vectors.dense(features));
                                                                                }
                                                                            }
        );
        return parseData;
    }
}
