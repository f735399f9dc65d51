/*
 * Reads eight columns from the ClusterResult table and turns every value into a one-decimal
 * string. The temperature, wetness and power columns are bucketed into fixed-width intervals. The
 * result is a list of points whose last element is the category, the row shape Trainset expects.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Classification.NaiveBayes;

import com.ralnorix.cloudmining.ml.BasicAlg.Cluster.HierarchicalClustering.DecimalCalculate;
import com.ralnorix.cloudmining.datasource.mysql.JDBCConnectionClient;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**@Doc
 * @ClassName: DiscreteData 
 * @Description:  离散化数据 
 */
public class DiscreteData {

    public static List<ArrayList<String>> discrete() throws IOException, SQLException {
        
        Connection conn = JDBCConnectionClient.getConn();
        String sql = "select month,dayOfWeek,maxTemperature,"
                + "minTemperature,averTemperature,averWetness,electricityPower,"
                + "category from ClusterResult ";
        //select from ClusterResult into ArrayList<String>
        Statement statement = conn.createStatement();
        ResultSet set = statement.executeQuery(sql);
        List<ArrayList<String>> points = new ArrayList<ArrayList<String>>();
        while (set.next()) {
            ArrayList<String> point = new ArrayList<String>();
            // Columns are read by position, 1 to 8, in the order of the select list.
            for (int i = 1; i <= 8; i++) {
                point.add(set.getString(i));
            }
            points.add(point);
        }
        
        // All rows are copied into memory before the connection closes, so the loop below works
        // only on strings.
        conn.close();

        for(ArrayList<String> point : points) {
            
            for(int i = 0; i < point.size(); i++) {
                // Every column, including the category, must parse as a number, or this throws
                // NumberFormatException.
                double value = Double.parseDouble(point.get(i));
                // 按区间离散化，结果保留一位小数
                if (i>=2 && i<=4) {
                    // Indexes 2 to 4 are the three temperature columns, bucketed by width 5: 23.0
                    // / 5 = 4.6, whose ceiling 5.0 is stored as "5.0".
                    value = Math.ceil(DecimalCalculate.div(value, 5.0));
                }
                if (i == 5) {
                	value = Math.ceil(DecimalCalculate.div(value, 10.0));
                }
                if (i == 6) {
                	// Power is bucketed by width 20: 135 / 20 = 6.75, which becomes 7.0.
                	value = Math.ceil(DecimalCalculate.div(value, 20.0));
                }
                // Unbucketed columns are only reformatted, so "3" becomes "3.0".
                point.set(i, String.format("%.1f", value));
            }
        }
        return points;
      }
}
