/*
 * Runs the clustering from the command line: reads delimited points, scores each cluster count
 * from 3 up to the given maximum, and stores every score in the ClusterCost table. It then
 * clusters again with the lowest-cost count and writes each point to ClusterResult together with
 * its cluster's rank. One JDBC connection serves all inserts, and a new statement is prepared and
 * closed for each row.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Cluster.HierarchicalClustering;

import com.ralnorix.cloudmining.datasource.mysql.JDBCConnectionClient;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 *
 * @description : run cluster -input [inputpath] [split mark] [max-cluster number] -output [num of cluster] [cost for clusters].
 */
public class ClusterMain {

    public static void run(String[] args) throws IOException, SQLException {

        if (args.length < 3) {
            System.out.println("usage : [ data_path |  line_dilimeter | MaxCluterNum ]");
            return;
        }

        ClusterAnalysis ca = new ClusterAnalysis();

        // args[1] is passed on as the split regular expression, so a delimiter such as "|" must be
        // escaped.
        List<DataPoint> dpoints = ca.readInputData2(args[0], args[1]);

        System.out.println("=============================");
        System.out.println("datapoint size : " + dpoints.size());

        for (DataPoint p : dpoints) {

            System.out.print(p.dataPointName + "    ");
            for (double d : p.getDimension()) {
                System.out.print(d + "    ");
            }
            System.out.print("\n");
        }

        // Stays 1 when no count was scored, which happens when the maximum is below 3, and then
        // all points merge into one cluster.
        int clusterNum = 1;
        Double MinCost = Double.MAX_VALUE;
        int MaxClusterNum = Integer.parseInt(args[2]);

        HashMap<Integer,Double> CostMap = GetBestNumOfCluster.getBestClusterNum(dpoints,ca,MaxClusterNum);

        Connection conn = JDBCConnectionClient.getConn();
        String sql = "insert into ClusterCost(NumOfCluster,CostOfCluster) values(?,?)";
        PreparedStatement pstmt = null;

        for (Integer i : CostMap.keySet()){

            pstmt = conn.prepareStatement(sql);

            Double cost = CostMap.get(i);
            pstmt.setInt(1,i);
            pstmt.setDouble(2,cost);
            pstmt.executeUpdate();

            pstmt.close();

            // The strict comparison keeps the first lowest cost met in the map's iteration order
            // when costs tie.
            if (cost < MinCost) {

                MinCost = cost;
                clusterNum = i;

            }
        }


        System.out.println("========== the best num of Cluster is : " + clusterNum + "==============");

        // Nine placeholders, so each point must have exactly seven coordinates: the name fills the
        // first, the coordinates the next seven as two-decimal strings, and the category the
        // ninth.
        String sql2 = "insert into ClusterResult(date,month,dayOfWeek,maxTemperature,minTemperature,averTemperature,averWetness,electricityPower,category) values(?,?,?,?,?,?,?,?,?)";

        List<Cluster> clusters = ca.startAnalysis(dpoints, clusterNum);
        List<Cluster> resultClusters = ClusterAnalysis.sortedCluster(clusters);


        // The category is the cluster's rank after sortedCluster, with 0 for the cluster holding
        // the smallest last-coordinate value.
        int index = 0;
        PreparedStatement pstmt2 = null;
        for (Cluster cluster : resultClusters){

            List<DataPoint> points =  cluster.getDataPoints();

            for (DataPoint point : points) {
                pstmt2 =  conn.prepareStatement(sql2);
                pstmt2.setString(1,point.getDataPointName());

                double[] attrs = point.getDimension();
                for (int i = 0; i < attrs.length; i++) {
                    pstmt2.setString(i+2,String.format("%.2f",attrs[i]));
                }

                // With seven coordinates this is position 9, the category column.
                pstmt2.setString(attrs.length+2,String.format("%d",index));
                pstmt2.executeUpdate();
                pstmt2.close();
            }

            index++;
        }

        System.out.println("============== cluster result insert into mysql  successfully ============ ");
        conn.close();
    }
}
