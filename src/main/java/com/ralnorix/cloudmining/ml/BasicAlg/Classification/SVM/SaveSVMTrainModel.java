/*
 * Trains one libsvm regression model per category and writes each one to its own file under the
 * dayOfCategory folder in the user's home. For every key of the map, the rows are turned into
 * svm_node arrays with the last field as the target, trained with fixed parameters, and saved as
 * key_Model.txt. SVMPredict later loads a model by that same name.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM;

import com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.libsvm.svm;
import com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.libsvm.svm_model;
import com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.libsvm.svm_node;
import com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.libsvm.svm_parameter;
import com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.libsvm.svm_problem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 将各个类别的SVM模型保存到dayOfCategory文件目录中
 */
public class SaveSVMTrainModel {
	
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");
	private static final String MODEL_STORE_PATH = System.getProperty("user.home") + FILE_SEPARATOR + "dayOfCategory";
	
	public static void saveModel(Map<String,List<ArrayList<String>>> pointsOfClassMap) throws IOException{
		
		//创建文件存放目录
		File file=new File(MODEL_STORE_PATH);
		// mkdirs also creates any missing parent folders.
		if(!file.exists())  file.mkdirs();
		
		for(String key:pointsOfClassMap.keySet()){
			//根据key 创建相应文件名
			String outPath = MODEL_STORE_PATH + FILE_SEPARATOR + key + "_Model.txt";
			

				//遍历相应的值
				List<ArrayList<String>> points = pointsOfClassMap.get(key);
				
				System.out.println("=======  category  : " + key + " has points num is : " + points.size() + "============ ");
				
    			//将List<ArrayList<String>> 转换成svm_node[点数][属性数],最后一列作为标签
            	int row_num = points.size();
            	// The width comes from the first row, so every row must have the same number of
            	// fields, and all but the last are attributes; seven fields per row from
            	// DividePointsByCategory gives six attributes and one target.
            	int col_num = points.get(0).size();
            	
            	//存放属性值
            	svm_node[][] datas = new svm_node[row_num][col_num-1];
            	//存放每一个点的标签值,下标对应该二维数组的第一维
            	double labels[] = new double[row_num];
            	
            	//List遍历
            	for(int i = 0; i < row_num; i++){
            		//一行一行遍历
            		for(int j = 0; j < col_num - 1;j++){
            			double value = Double.parseDouble(points.get(i).get(j));
            			svm_node attr = new svm_node();
            			attr.index = j;//属性下标
            			attr.value = value;//属性值
            			datas[i][j] = attr;
            		}
            		//赋值
            		labels[i] = Double.parseDouble(points.get(i).get(col_num - 1));
            	}
            	
            	// 训练用实例:属性集+标记
            	svm_problem problem = new svm_problem();
            	problem.l = points.size();//点的数目
            	problem.x = datas;
            	problem.y = labels;
            	
            	//训练SVM的参数设置
            	svm_parameter param = new svm_parameter();
            	param.svm_type = 3;//epsilon-SVR
            	param.kernel_type = 0;//线性核
            	param.cache_size = 100;
            	// eps is the solver's stopping tolerance, and cache_size is the kernel cache in
            	// megabytes.
            	param.eps = 0.00001;
            	param.C = 1.9;//惩罚因子
            	//最后要检查一下参数
            	System.out.println(svm.svm_check_parameter(problem,param));
            	//获取模型
                svm_model model = svm.svm_train(problem,param);
                //保存到文件
            	svm.svm_save_model(outPath, model);
            	System.out.println(" save the model successfully .");
			}
			

	}
}
