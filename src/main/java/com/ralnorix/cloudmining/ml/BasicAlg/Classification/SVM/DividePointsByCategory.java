/*
 * Loads every row of ClusterResult over JDBC and groups the rows by category. Each row becomes a
 * list of eight column strings read by position, and the last of them is the category. That value
 * is removed from the row and used as the key, so each stored list keeps the seven remaining
 * fields, ending with electricityPower. A LinkedHashMap keeps categories in the order they are
 * first seen, and each list in it holds at least one row.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM;

import com.ralnorix.cloudmining.datasource.mysql.JDBCConnectionClient;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DividePointsByCategory {

	public static Map<String,List<ArrayList<String>>> divide() throws IOException, SQLException{
		Connection conn = JDBCConnectionClient.getConn();
		String sql = "select  month,dayOfWeek,maxTemperature,minTemperature,averTemperature,averWetness,electricityPower,category from ClusterResult ";
		Statement statement=conn.createStatement();
		ResultSet set = statement.executeQuery(sql);
		
		 //存放所有点，一个点又是一个ArrayList,ArrayList的最后一个值是该点的category
        List<ArrayList<String>> points = new ArrayList<ArrayList<String>>();
        
        
        while(set.next()){
        	 //每一个点
        	ArrayList<String> point = new ArrayList<String>();
        	//7个属性值及category
    		for(int i = 1; i <= 8; i++ ){
    			String value = set.getString(i);
    			point.add(value);
    		}
    		points.add(point);
        }
        conn.close();
        
        
        //遍历每一个点,去掉category后按照不同类别放入不同的List中,即(key,valuelist)
        
        //key,list
        Map<String,List<ArrayList<String>>> pointsOfClass = new LinkedHashMap<String,List<ArrayList<String>>>();
        

        for(ArrayList<String> point:points){
        	
        	//每一条point
        	int len = point.size();
        	String category = point.get(len-1);

        	// Removing by index drops the category from the same list in place, so the stored row
        	// has seven entries.
        	point.remove(len-1);
        	
        	//解决不同类别放一起的问题
        	if(pointsOfClass.containsKey(category)){
        		pointsOfClass.get(category).add(point);
        	}
        	else{
        		//第一次赋值
        		List<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
        		list.add(point);
        		pointsOfClass.put(category,list);
        	}
        }
        return pointsOfClass;
	}
}
