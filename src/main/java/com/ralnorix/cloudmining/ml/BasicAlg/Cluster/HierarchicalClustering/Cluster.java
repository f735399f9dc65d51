/*
 * Holds one cluster for agglomerative clustering: its data points, a center computed as the
 * per-coordinate mean of those points, and a map of distances to other clusters keyed by cluster
 * name. Cluster names must look like "Cluster 4", because the index is parsed from the second
 * space-separated token to order pairs. The constructor computes the center at once, so the point
 * list must be non-empty and every point must have the same dimension length.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Cluster.HierarchicalClustering;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Cluster {

    private List<DataPoint> dataPoints = new ArrayList<DataPoint>();

    private String clusterName;
    private double[] center = null;

    /**
     * Filled only by calDistanceWithOthers, with the other cluster's name as the key.
     */
    private HashMap<String, Double> distances = null;

    public Cluster(List<DataPoint> dataPoints, String clusterName) {

        this.dataPoints = dataPoints;
        this.clusterName = clusterName;
        distances = new HashMap<String, Double>();
        calCenter();
    }


    public void calDistanceWithOthers(List<Cluster> clusters) {

        for (Cluster otherCluster : clusters) {

            String otherName = otherCluster.clusterName;

            // Parses the index from a name such as "Cluster 4", giving 4; a name with no integer
            // second token throws here.
            int cur_index = Integer.parseInt(this.clusterName.split(" ")[1]);
            int oth_index = Integer.parseInt(otherName.split(" ")[1]);

            /*
             * it is unnecessary to calculate distance with itself.
             */
            if (otherName.equals(this.clusterName)) {
                continue;
            }

            /*
             * make sure not duplicated!
             */
            if(oth_index < cur_index){
                // Each pair is stored once, on the lower-indexed side: if this is Cluster 2,
                // Cluster 1 is skipped and Cluster 5 is stored.
                continue;
            }

            double dis = calDistance(this,otherCluster);
            distances.put(otherName, dis);
        }
    }

    /**
     * calculate distance between cluster A and cluster B.
     * distance is represented by center distance of 2 clusters.
     * @param clusterA
     * @param clusterB
     * @return double distance.
     */
    public Double calDistance(Cluster clusterA, Cluster clusterB){


        int cur_index = Integer.parseInt(clusterA.getClusterName().split(" ")[1]);
        int oth_index = Integer.parseInt(clusterB.getClusterName().split(" ")[1]);

        /*
         * make sure not duplicated!
         */
        if(oth_index < cur_index){
            // calDistanceWithOthers has already skipped these pairs, so this null never reaches
            // its unboxing into a double.
            return null;
        }

        double distance = 0.0;
        double[] center1 = clusterA.getCenter();
        double[] center2 = clusterB.getCenter();

        int length = center1.length;
        double sum = 0.0;

        for(int i = 0; i < length; i++){
            sum += Math.pow(center1[i] - center2[i], 2);
        }

        // Euclidean distance between the centers: centers (0,0) and (3,4) give a sum of 25 and a
        // distance of 5.
        distance = Math.pow(sum, 0.5);
        return distance;
    }

    //calculate center of the cluster.
    public void calCenter() {

        int size = dataPoints.size();
        // The length is taken from the first point, so an empty list throws here.
        int length = dataPoints.get(0).getDimension().length;

        double[] attr_sum = new double[length];

        for (DataPoint point : dataPoints) {
            for (int i = 0; i < length; i++) {
                attr_sum[i] += point.getDimension()[i];
            }
        }

        for (int i = 0; i < length; i++) {
            // Turns sums into means: points (1,2) and (3,6) sum to (4,8), which divided by 2 gives
            // the center (2,4).
            attr_sum[i] /= size;
        }
        this.center = attr_sum;
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }

    public void setDataPoints(List<DataPoint> dataPoints) {
        this.dataPoints = dataPoints;
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public double[] getCenter() {
        return center;
    }

    public void setCenter(double[] center) {
        this.center = center;
    }
}
