/*
 * Scores each cluster count from 3 to MaxClusterNum by running the clustering again and sorting
 * it, then averaging, over clusters, the spread within a cluster along the last coordinate divided
 * by its gap from the previous cluster. The result maps count to cost, and a maximum below 3
 * leaves the map empty.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Cluster.HierarchicalClustering;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * @Description : get best num of cluster : to evaluate the good of a cluster number. -- costk:
 * costk = average_over_each_cluster( [ ( xk - x1 ) * 1.5 / num_of_point_in_cluster ] / [ ( x1 - last_x_of_previous_cluster ) * 0.7 ] ).
 */
public class GetBestNumOfCluster {

    public static HashMap<Integer,Double> getBestClusterNum(List<DataPoint> dpoints, ClusterAnalysis ca, int MaxClusterNum ) throws IOException {

        HashMap<Integer,Double> ClusterCostMap = new HashMap<Integer, Double>();
        for (int i = 3; i <= MaxClusterNum; i++ ){

                List<Cluster> clusters = ca.startAnalysis(dpoints, i);
                List<Cluster> resultClusters = ClusterAnalysis.sortedCluster(clusters);

                // Starts at 0, so the first cluster's gap is measured from zero.
                double prePow = 0;
                double target = 0;

                for (Cluster c : resultClusters){
                    List<DataPoint> tempDps = c.getDataPoints();
                    int size = tempDps.size();

                    int len = tempDps.get(0).getDimension().length;

                    double firstPow = tempDps.get(0).getDimension()[len-1];
                    double lastPow = tempDps.get(size-1).getDimension()[len-1];

                    double gradient = (lastPow - firstPow) * ClusterAnalysis.CLUSTER_INNER_COST / size;
                    double interval = (firstPow - prePow ) * ClusterAnalysis.CLUSTER_OUTER_COST;

                    // Example: last values 10, 12, 14 give gradient (14-10)*1.5/3 = 2; with a
                    // previous last value of 6, interval (10-6)*0.7 = 2.8, adding about 0.714.
                    target += gradient / interval;
                    prePow = lastPow;
                }

                // The sum is divided by the cluster count to give an average ratio.
                double result = target / clusters.size();

                ClusterCostMap.put(i,result);
                System.out.println("when cluster num is : " + i + " , the cost is : " + result);
        }
        return ClusterCostMap;
    }

}
