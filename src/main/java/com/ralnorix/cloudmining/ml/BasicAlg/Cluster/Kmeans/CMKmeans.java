/*
 * Clusters lines of whitespace-separated numbers with a hand-written k-means on Spark and prints
 * the final centers. run drives the steps: formatData parses text into vectors, initCenters
 * samples the starting centers, and initData pairs each vector with a placeholder. Each round then
 * assigns every point to its nearest center, flips the pairs to (category, point), counts and sums
 * the points per category, and divides each sum by its count to get the next centers. The
 * anonymous functions hold the enclosing instance, so the class is Serializable and the context
 * field is transient.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Cluster.Kmeans;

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
import org.apache.spark.api.java.function.VoidFunction;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;

import scala.Tuple2;

public class CMKmeans implements Serializable {

    /**
     * Number of assign-and-update rounds; there is no convergence test, so exactly this many
     * rounds run, and zero or less leaves the sampled centers as the result.
     */
    private int iterateNum;

    private JavaRDD<String> inputData;
    /**
     * Used only on the driver, to stop the context at the end of run.
     */
    private transient JavaSparkContext sc;
    /**
     * Sample size for the initial centers; input with fewer rows than this yields fewer centers.
     */
    private int clusterNum;

    /**
     * the data and the cluster number  specified by the user
     *
     * @param rdd        input data ,
     * @param sc         sparkContext ,
     * @param clusterNum the number of cluster ,
     * @param iterateNum the number of iteration
     */
    public CMKmeans(JavaRDD<String> rdd, JavaSparkContext sc, int clusterNum, int iterateNum) {
        this.inputData = rdd;
        this.sc = sc;
        this.clusterNum = clusterNum;
        this.iterateNum = iterateNum;
    }

    /**
     * kmeans core
     * body  : 1. init the center with the sampling from the data
     * 2. assign the data to the the closest center to create a new cluster
     * 3.update the center for each cluster
     */
    public void run() {

        System.out.println("================ start kmeans running ==================");
        JavaRDD<Vector> data = formatData();
        List<Vector> centers = initCenters(data);
        int currentIteration = 0;

        // The 1 is a placeholder that findCategoryOfEachPoint replaces with a center index; every
        // round starts again from these pairs, not from the previous round's labels.
        JavaPairRDD<Vector, Integer> mydata = initData(data);

        while (true) {

            currentIteration++;
            if (currentIteration > iterateNum) {
                break;
            }


            System.out.println("======================  iteration : " + currentIteration + "================");


            JavaRDD<Tuple2<Vector, Integer>> newData = findCategoryOfEachPoint(centers, mydata);
            JavaPairRDD<Integer, Vector> reverseData = reverseRDD(newData);
            // Runs two Spark jobs (a print pass and a count) and brings the per-category counts to
            // the driver for getNewCenters.
            Map<Integer, Integer> sizeOfCategory = getSizeOfEachCategory(reverseData);

            System.out.println(sizeOfCategory.toString());
            JavaPairRDD<Integer, Vector> combinePoints = combinePoints(reverseData);
            JavaRDD<Vector> newCenters = getNewCenters(sizeOfCategory, combinePoints);
            // The driver list is refilled in place; a category that got no points has no key after
            // reduceByKey, so it yields no center and later rounds use fewer centers.
            List<Vector> tempCenters = newCenters.collect();
            centers.clear();

            for (int i = 0; i < tempCenters.size(); i++) {
                centers.add(tempCenters.get(i));
            }

        }

        int num = 0;
        for (Vector v : centers) {
            System.out.println("================= cluster ： " + (num++) + "===============");
            double[] center = v.toArray();
            for (double value : center) {
                System.out.print(String.format("%-10.2f", value));
            }
            System.out.println("");
        }

        // Stops the underlying SparkContext, so no further jobs can run on it after run returns.
        sc.sc().stop();

    }

    private JavaPairRDD<Vector, Integer> initData(JavaRDD<Vector> data) {
        return data.mapToPair(new PairFunction<Vector, Vector, Integer>() {
            @Override
            public Tuple2<Vector, Integer> call(Vector vector) throws Exception {
                return new Tuple2<>(vector, 1);
            }
        });
    }

    /**
     * desc  : "根据每一类的大小和每个特征的和，求每个特征分量的平均值，为求这个平均值型的点，"
     *
     * @param sizeOfCategory   每一类的大小的集合
     * @param combinePoints    每个聚类点的特征向量的集合
     * @return  result new center of the cluster
     */
    private JavaRDD<Vector> getNewCenters(final Map<Integer, Integer> sizeOfCategory, JavaPairRDD<Integer, Vector> combinePoints) {
        // Turns each (category, summed vector) into a mean: sum (4, 6) with count 2 gives (2, 3);
        // the counts map travels inside the task closure.
        return combinePoints.map(new Function<Tuple2<Integer, Vector>, Vector>() {
            @Override
            public Vector call(Tuple2<Integer, Vector> clusterRecord) throws Exception {

                double[] centerPoint = clusterRecord._2().toArray();

                for (int i = 0; i < centerPoint.length; i++) {
                    centerPoint[i] = centerPoint[i] / sizeOfCategory.get(clusterRecord._1()).intValue();
                }
                return Vectors.dense(centerPoint);
            }
        });
    }

    private JavaPairRDD<Integer, Vector> combinePoints(JavaPairRDD<Integer, Vector> reverseData) {
        // Adds same-category vectors component-wise, e.g. (1, 2) and (3, 4) give (4, 6); the loop
        // follows the first vector's length, so points must share a dimension.
        return reverseData.reduceByKey(new Function2<Vector, Vector, Vector>() {
            @Override
            public Vector call(Vector record1, Vector record2) throws Exception {
                double[] firstPoint = record1.toArray();
                double[] secondPoint = record2.toArray();

                for (int i = 0; i < firstPoint.length; i++) {
                    firstPoint[i] += secondPoint[i];
                }

                return Vectors.dense(firstPoint);
            }
        });

    }

    // (point, category) -> (category, point)
    private JavaPairRDD<Integer, Vector> reverseRDD(JavaRDD<Tuple2<Vector, Integer>> newData) {

        return newData.mapToPair(new PairFunction<Tuple2<Vector, Integer>, Integer, Vector>() {
            @Override
            public Tuple2<Integer, Vector> call(Tuple2<Vector, Integer> record) throws Exception {
                return new Tuple2<Integer, Vector>(record._2(), record._1());
            }
        });

    }

    private Map<Integer, Integer> getSizeOfEachCategory(JavaPairRDD<Integer, Vector> newData) {
        HashMap<Integer, Integer> map = new HashMap<>();

        // Runs on executors, so these lines go to executor output, not necessarily the driver
        // console.
        newData.foreach(new VoidFunction<Tuple2<Integer, Vector>>() {
            @Override
            public void call(Tuple2<Integer, Vector> record) throws Exception {
                System.out.println("  category : " + record._1() + "  point: " + record._2().toString());
            }
        });

        // Counts points per category by mapping each to 1 and summing by key: categories 0, 0, 1
        // give {0=2, 1=1}.
        JavaPairRDD<Integer, Integer> categoryRDD = newData.mapValues(new Function<Vector, Integer>() {
            @Override
            public Integer call(Vector point) throws Exception {
                return 1;
            }
        });

        JavaPairRDD<Integer, Integer> categorySizeRdd = categoryRDD.reduceByKey(new Function2<Integer, Integer, Integer>() {
            @Override
            public Integer call(Integer size1, Integer size2) throws Exception {
                return size1 + size2;
            }
        });

        List<Tuple2<Integer, Integer>> categorySizeList = categorySizeRdd.collect();

        for (Tuple2<Integer, Integer> t : categorySizeList) {
            System.out.println(t._1() + "  ==  " + t._2());
            map.put(t._1(), t._2());
        }
        System.out.println("========== map: " + map.toString());
        return map;


    }

    /**
     * 对于每一个点找到最近的中心，进行分类处理
     *
     * @param centers 当前的聚类中心
     * @param mydata  待分类的点
     * @return (点, 类别)
     */
    private JavaRDD<Tuple2<Vector, Integer>> findCategoryOfEachPoint(final List<Vector> centers, JavaPairRDD<Vector, Integer> mydata) {

        JavaRDD<Tuple2<Vector, Integer>> newData = mydata.map(new Function<Tuple2<Vector, Integer>, Tuple2<Vector, Integer>>() {
            @Override
            public Tuple2<Vector, Integer> call(Tuple2<Vector, Integer> record) throws Exception {
                // Linear scan over all centers; strict < keeps the lower index on ties, and an
                // empty center list leaves category -1.
                double[] point = record._1().toArray();
                double min = Double.MAX_VALUE;
                int category = -1;
                for (int i = 0; i < centers.size(); i++) {
                    double dis = getDistance(point, centers.get(i).toArray());

                    if (dis < min) {
                        min = dis;
                        category = i;
                    }
                }
                return new Tuple2<Vector, Integer>(record._1(), category);
            }
        });
        return newData;

    }

    private List<Vector> initCenters(JavaRDD<Vector> data) {
        // Sampling without replacement with fixed seed 1 gives the same starting centers for the
        // same input.
        List<Vector> centers = data.takeSample(false, clusterNum, 1);

        // Copied into an ArrayList because run clears and refills this list every round.
        centers = new ArrayList<>(centers);

        return centers;
    }

    private JavaRDD<Vector> formatData() {
        JavaRDD<Vector> output = inputData.map(new Function<String, Vector>() {
            @Override
            public Vector call(String s) throws Exception {
                // A line with leading whitespace yields an empty first token, which makes
                // parseDouble throw.
                String[] line = s.split("\\s+");
                double[] record = new double[line.length];

                for (int i = 0; i < line.length; i++) {
                    record[i] = Double.parseDouble(line[i]);
                }

                return Vectors.dense(record);
            }
        });

        return output;

    }

    /**
     * Euclidean distance: (0, 0) to (3, 4) gives sqrt(9 + 16) = 5; B needs at least as many
     * components as A.
     */
    private double getDistance(double[] A, double[] B) {
        double distance = 0;
        for (int i = 0; i < A.length; i++) {
            distance += Math.pow(A[i] - B[i], 2);
        }

        return Math.pow(distance, 0.5);
    }


}
