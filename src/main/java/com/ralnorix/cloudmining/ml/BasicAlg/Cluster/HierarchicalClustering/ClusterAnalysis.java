/*
 * Groups DataPoints by agglomerative clustering: each point starts as its own cluster, then the
 * two clusters with the nearest centers are merged, one pair per pass, until the requested number
 * remains. Two readers build the point list from files, and sortedCluster orders points and
 * clusters by their last coordinate for callers that score the result. Each startAnalysis call
 * builds fresh Cluster objects, so it can be run again on the same points with another count. The
 * two cost constants are public and read by GetBestNumOfCluster.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Cluster.HierarchicalClustering;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClusterAnalysis {

    private static int DEFAULT_DIMENSION_SIZE = 24;
    public static double CLUSTER_INNER_COST = 1.5;
    public static double CLUSTER_OUTER_COST = 0.7;
    public ClusterAnalysis() {
    }

    /**
     * 开始分析
     *
     * @param dataPoints
     * @param ClusterNum
     */
    public List<Cluster> startAnalysis(List<DataPoint> dataPoints, int ClusterNum) {
        List<Cluster> originalClusters = initialCluster(dataPoints);
        List<Cluster> finalClusters = originalClusters;
        /*
         * 开始聚类
         */
        while (finalClusters.size() > ClusterNum) {
            double min = Double.MAX_VALUE;
            int mergeIndexA = 0;
            int mergeIndexB = 0;

            for (int i = 0; i < finalClusters.size(); i++) {
                for (int j = i + 1; j < finalClusters.size(); j++) {
                    Cluster clusterA = finalClusters.get(i);
                    Cluster clusterB = finalClusters.get(j);
                    double distance = getDistance(clusterA, clusterB);
                    if (min > distance) {
                        min = distance;
                        mergeIndexA = i;
                        mergeIndexB = j;
                    }
                }
            }
            // Because j always exceeds i, the chosen pair is distinct and one cluster is removed
            // per pass.
            finalClusters = mergeCluster(finalClusters, mergeIndexA, mergeIndexB);
        }
        return finalClusters;
    }

    /**
     * 合并两个聚类
     *
     * @param clusters
     * @param mergeIndexA
     * @param mergeIndexB
     * @return
     */
    private List<Cluster> mergeCluster(List<Cluster> clusters, int mergeIndexA, int mergeIndexB) {
        if (mergeIndexA != mergeIndexB) {
            Cluster clusterA = clusters.get(mergeIndexA);
            Cluster clusterB = clusters.get(mergeIndexB);

            List<DataPoint> dpA = clusterA.getDataPoints();
            List<DataPoint> dpB = clusterB.getDataPoints();

            for (DataPoint dp : dpB) {
                //必须新建一个点，如果在使用原来的点计算中心点时会影响到原来的聚类。
                DataPoint tempDp = new DataPoint();
                tempDp.setDataPointName(dp.getDataPointName());
                tempDp.setDimension(dp.getDimension());
                tempDp.setCluster(clusterA);
                dpA.add(tempDp);
            }

            clusterA.setDataPoints(dpA);
            // The new center is the mean over all merged points, so larger clusters weigh more:
            // three points at 0 merged with one point at 4 give a center of 1.
            clusterA.calCenter();

            // B's index is always greater than A's, so removing B does not shift A; the int
            // argument selects removal by index.
            clusters.remove(mergeIndexB);
        }
        return clusters;
    }

    /**
     * 初始化聚类
     *
     * @param dataPoints
     */
    private List<Cluster> initialCluster(List<DataPoint> dataPoints) {

        List<Cluster> originalClusters = new ArrayList<Cluster>();
        for (int i = 0; i < dataPoints.size(); i++) {

            DataPoint tempDataPoint = dataPoints.get(i);

            List<DataPoint> tempDataPoints = new ArrayList<DataPoint>();
            tempDataPoints.add(tempDataPoint);

            // The name format "Cluster i" is what Cluster parses for its index; a merged cluster
            // keeps A's name.
            Cluster tempCluster = new Cluster(tempDataPoints, "Cluster " + String.valueOf(i));
            tempDataPoint.setCluster(tempCluster);
            originalClusters.add(tempCluster);
        }
        System.out.println("there are total : " + originalClusters.size() + " Cluster at first ..");
        /*
         * 初始化聚类完毕
         */
        return originalClusters;
    }

    /**
     * get distance between A and B . that is to get the distance defined by yourselfs.
     * @param A
     * @param B
     * @return
     */
    private double getDistance(Cluster A, Cluster B) {

        double distance = 0;
        double[] dimA = A.getCenter();
        double[] dimB = B.getCenter();

        if (dimA.length == dimB.length) {

            for (int i = 0; i < dimA.length; i++) {

                double temp = Math.pow((dimA[i] - dimB[i]), 2);
                distance += temp;
            }

            distance = Math.pow(distance, 0.5);
        } else {
            // Clusters whose centers have different lengths cannot be compared.
            throw new IllegalArgumentException("the dimensions of two datapoint must be same !!");
        }
        return distance;

    }

    /**
     * Reads one point per file in the directory at path, which must be a directory. Each line's
     * second whitespace-separated token becomes the next coordinate, so a line such as "01 3.5"
     * adds 3.5.
     */
    public List<DataPoint> readInputData(String path) throws IOException {

        ArrayList<DataPoint> points = new ArrayList<DataPoint>();

        File dir = new File(path);

        for (File f : dir.listFiles()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
            double[] dimension = new double[DEFAULT_DIMENSION_SIZE];
            String line = reader.readLine();
            int i = 0;
            while (line != null) {

                double power = Double.parseDouble(line.split("\\s+")[1]);
                dimension[i++] = power;
                line = reader.readLine();
            }
            reader.close();

            // Only files with exactly DEFAULT_DIMENSION_SIZE lines become points; shorter files
            // are reported and skipped.
            if (i == DEFAULT_DIMENSION_SIZE) {
                // The point name is the file name before its first dot, so "day1.txt" becomes
                // "day1".
                DataPoint point = new DataPoint(dimension, f.getName().split("\\.")[0]);
                points.add(point);
            } else {
                System.out.println(f.getAbsolutePath() + " less than 24 lines ");
            }

        }

        return points;
    }

    /**
     * Reads one point per line of a single file, where the delimiter is a regular expression:
     * "a,1,2" with "," gives the name "a" and the coordinates (1.0, 2.0). If path is not a regular
     * file, an empty list is returned.
     */
    public List<DataPoint> readInputData2(String path,String delimiter) throws IOException {

        ArrayList<DataPoint> points = new ArrayList<DataPoint>();

        File f = new File(path);

        if (f.isFile()){

            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));

            String line = reader.readLine();
            while (line != null) {
                String[] attrs = line.split(delimiter);

                double[] data = new double[attrs.length-1];
                for (int i = 1; i < attrs.length; i++) {
                    data[i-1] = Double.parseDouble(attrs[i]);
                }
                DataPoint point = new DataPoint(data, attrs[0]);
                points.add(point);
                line = reader.readLine();
            }

            reader.close();
        }
            return points;
    }

    public static void main(String[] args) throws IOException {
    }

    /**
     * Sorts, in place, each cluster's points ascending by their last coordinate, then sorts the
     * clusters by the last coordinate of their first point, which after the first step is their
     * smallest. The same list is returned, and every cluster must be non-empty. Example: clusters
     * with last values {9,5} and {2,7} become {2,7} then {5,9}.
     */
    public static List<Cluster> sortedCluster(List<Cluster> clusters)
    {
        for (Cluster c : clusters){
            List<DataPoint> tempDps = c.getDataPoints();
            Collections.sort(tempDps, new Comparator<DataPoint>() {
                @Override
                public int compare(DataPoint point1, DataPoint point2) {
                    int len = point1.getDimension().length;

                    return Double.compare(point1.getDimension()[len-1], point2.getDimension()[len-1]);
                }
            });

            c.setDataPoints(tempDps);
        }

        Collections.sort(clusters, new Comparator<Cluster>() {
            @Override
            public int compare(Cluster cluster1, Cluster cluster2) {

                int len = cluster1.getDataPoints().get(0).getDimension().length;

                double point1 =  cluster1.getDataPoints().get(0).getDimension()[len-1];
                double point2 =  cluster2.getDataPoints().get(0).getDimension()[len-1];

                return Double.compare(point1, point2);
            }
        });

        return clusters;
    }
}
