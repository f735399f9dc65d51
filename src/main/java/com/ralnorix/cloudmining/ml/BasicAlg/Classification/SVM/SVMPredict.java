/*
 * Predicts values for the lines of a local text file and stores them in MySQL. predict calls init
 * first, because classify relies on the Bayes classifier built there from the deserialized
 * training set. For each line, classify picks a category from bucketed attributes, then the
 * matching model file written by SaveSVMTrainModel is loaded. svm_predict's value is inserted into
 * predictelectricity together with the date and the actual figure.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM;

import com.ralnorix.cloudmining.ml.BasicAlg.Classification.NaiveBayes.BayesAlgorithm;
import com.ralnorix.cloudmining.ml.BasicAlg.Classification.NaiveBayes.BayesMain;
import com.ralnorix.cloudmining.ml.BasicAlg.Classification.NaiveBayes.Trainset;
import com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.libsvm.svm;
import com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.libsvm.svm_model;
import com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.libsvm.svm_node;
import com.ralnorix.cloudmining.ml.BasicAlg.Cluster.HierarchicalClustering.DecimalCalculate;
import com.ralnorix.cloudmining.datasource.mysql.JDBCConnectionClient;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/*
* 根据加载训练好的模型,对实例进行分类预测
* */
public class SVMPredict {

	private static final String FILE_SEPARATOR = System.getProperty("file.separator");
	/**
	 * Same directory as SaveSVMTrainModel, so model file names must agree between the two classes.
	 */
	private static final String MODEL_STORE_PATH = System.getProperty("user.home") + FILE_SEPARATOR + "dayOfCategory";
	//贝叶斯分类器
	private static BayesAlgorithm bayes=null;
	

	private static void init() throws IOException, SQLException, ClassNotFoundException{
		//加载训练集
		Trainset trainset =(Trainset)BayesMain.deserializeObject();
		
		//创建分析器
		bayes = new BayesAlgorithm(trainset);
	}
	
	public static void predict(String[] args) throws IOException, SQLException, ClassNotFoundException{

		init();
		
		//读取本地测试文件
		BufferedReader reader = new BufferedReader(new FileReader(args[0]));
		
		 //创建数据库连接
	    Connection conn = JDBCConnectionClient.getConn();
	    
		String line = null;
		
		while((line=reader.readLine()) != null ){
			//将读取到的数据按字段存放
			List<String> point = new ArrayList<String>();
			// Line layout is the date first and then the remaining fields; point keeps every field
			// after the date, and the last of those is also reported as the actual power.
			String[] attrs = line.split("\\s+");
			//取得date
			String date = attrs[0];
			for(int i=1; i < attrs.length; i++){
				point.add(attrs[i]);
			}
			//实际供电量
			String realPower = attrs[attrs.length - 1];
			
			//先寻找该点分类
			String category=  classify(point);
			System.out.println("the classified category  is  " + category + " , so using the " + category + "_Model.txt");
			
			//找到对应的分类模型，并把数据转化成SVM的格式
			String model_path = MODEL_STORE_PATH + FILE_SEPARATOR + category + "_Model.txt";
			// The model is loaded again for every line, even when consecutive lines share a
			// category.
			svm_model model = svm.svm_load_model(model_path);
			
			
			//转换格式
			svm_node[] node=new svm_node[point.size()];
			for(int i = 0; i < point.size(); i++ ){
				svm_node attr = new svm_node();
				// Indices start at 0, matching how SaveSVMTrainModel numbers the training
				// attributes.
				attr.index = i;
				attr.value = Double.parseDouble(point.get(i));
				node[i] = attr;
				System.out.print(attr.value + "        ");
			}
			System.out.println("");
			//预测
			double predictValue = svm.svm_predict(model,node);
			System.out.println("realPower : " + realPower + " predicetPower:" + predictValue );		
            //入库
            String sql = "insert into predictelectricity(date,actual,predict) values(?,?,?)";
            PreparedStatement pstmt =  conn.prepareStatement(sql);
            pstmt.setString(1,date);
            pstmt.setString(2,realPower);
            pstmt.setString(3, String.valueOf(predictValue));
            pstmt.executeUpdate();
            pstmt.close();	
            

		}

		reader.close();
		 conn.close();
	}
	/**
	 * @param point 输入的点
	 * @return 训练完成的贝叶斯分类器计算出该point所属的类别
	 */
	public static String classify(List<String> point){
			//将输入的point的属性值处理成相应的区间

			ArrayList<String> newPoint = new ArrayList<String>();
			
			for (int i = 0; i < point.size(); i++) {
				double a = Double.parseDouble(point.get(i));
				// Positions 2 to 4 are divided by 5, position 5 by 10 and position 6 by 20, each
				// rounded up; e.g. 23 at position 3 becomes ceil(4.6) = 5 and is formatted as
				// "5.0".
				if (i >= 2 && i <= 4) {
					a = Math.ceil(DecimalCalculate.div(a, 5d));
				}
				if (i == 5)
					a = Math.ceil(DecimalCalculate.div(a, 10d));
				if (i == 6)
					a = Math.ceil(DecimalCalculate.div(a, 20d));
				newPoint.add(String.format("%.1f", a));
			}

			for (String i : newPoint)
				System.out.print(i + "    ");
			System.out.println("");
			
			// 用贝叶斯分类器预测该点的类别
			String predictCategory = bayes.predict(newPoint);
			//提取整数部分
			if(predictCategory.contains(".")){
				// Keeps only the integer part, so "3.0" becomes "3" and the model is looked up as
				// 3_Model.txt.
				predictCategory = predictCategory.substring(0,predictCategory.indexOf("."));
			}
			
			return predictCategory;
	
	}
}
