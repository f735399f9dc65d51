/*
 * Runs prediction for new text. SVMPredictDocument loads the dictionary and pairwise models and
 * builds one sparse string per usable input line. Each string is parsed into a Spark sparse
 * vector, and a one-against-one vote over all models picks a class. Results are kept in a map from
 * source-line position to predicted class, read through getPredictResult after run.
 */
package com.ralnorix.cloudmining.ml.NLP.Classification.SVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.mllib.classification.SVMModel;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;

public class SparkTextSVMPredict {

	private SVMPredictDocument svmPredictDocument;
	/**
	 * Lines with no dictionary words get no entry; the map is never cleared, so repeated run calls
	 * add to it.
	 */
	private Map<Integer,Integer> result = new HashMap<Integer,Integer>();

	/**
	 * @Title 项目运行的入口
	 * @param modelPath
	 *            该项目的模型存储hdfs上的路径
	 * @param dictionaryPath
	 *            该项目的词典存储的Hdfs的路径
	 * @param dataHdfsPath
	 *            待预测的文件路径
	 * @param key
	 *            选择json的哪个属性值
	 */
	public void run(String modelPath, String dictionaryPath, String dataHdfsPath, String key) {
		this.svmPredictDocument = new SVMPredictDocument(modelPath, dictionaryPath, dataHdfsPath, key);
		this.startSparkSVMPredict();
	}

	/**
	 * @Title 获取预测结果
	 */
	public Map<Integer,Integer> getPredictResult() {
		return this.result;
	}

	/**
	 * @Title 开始预测的方法，开始从hdfs中读取预测所需要的训练好的模型，还有文件
	 */
	private void startSparkSVMPredict() {
		this.svmPredictDocument.resolveTrainResult();
		List<String> libSVM = this.svmPredictDocument.getLibSVM();
		List<List<SVMModel>> modelList = this.svmPredictDocument.getModelList();
		int dictionarySize = this.svmPredictDocument.getDictionarySize();
		List<Integer> predictResult = new ArrayList<>();

		for (String libSVMLine : libSVM) {
			String items[] = libSVMLine.trim().split(" ");
			int[] index = new int[items.length];
			double value[] = new double[items.length];
			// 待预测的数据没有类别标签，从第一项开始就是 Index:Value
			for (int j = 0; j < items.length; j++) {
				String[] temp = items[j].split(":");
				index[j] = Integer.parseInt(temp[0]) - 1;// 由于原始的libSVM数据的索引是从1计算的，但是这里Spark的数据从0计算的，需要移项
				value[j] = Double.parseDouble(temp[1]);
			}

			// The vector size is the dictionary size N; indices 1..N shift to 0..N-1, so every
			// index fits.
			int predict = this.predictSparkSVMMultiClassificationModel(modelList,
					Vectors.sparse(dictionarySize, index, value));
			predictResult.add(predict);
		}

		List<Integer> libSVMIndex = this.svmPredictDocument.getLibSVMIndex();
		// Positions and predictions are paired only when both lists have the same length;
		// otherwise result is left unchanged.
		if (libSVMIndex.size() == predictResult.size()) {
			for (int i = 0; i < libSVMIndex.size(); i++) {
				result.put(libSVMIndex.get(i), predictResult.get(i));
			}
		}
	}

	/**
	 * @Title 预测多分类模型，这里采用了投票多数决的原则
	 * @param binaryClassificationModelList
	 *            将所有训练模型的参数，都转换成 SVMModel 对象的模式，方便后期计算
	 * @param vec
	 *            需要预测的vec值
	 * @return 两两分类模型中预测结果投票中票数最多的
	 */
	private int predictSparkSVMMultiClassificationModel(List<List<SVMModel>> binaryClassificationModelList, Vector vec) {
		Map<Double, Integer> resultMap = new HashMap<Double, Integer>();// 记录所有两两分类的预测结果，记录类号以及每个类号得票数
		double resultItem = 0;
		for (int i = 0; i < binaryClassificationModelList.size(); i++) {
			for (int j = 0; j < binaryClassificationModelList.get(i).size(); j++) {
				double modelResult = binaryClassificationModelList.get(i).get(j).predict(vec);
				// Model j of list i separates class i (prediction 0.0) from class i+j+1; with
				// three classes the lists are [[0 vs 1, 0 vs 2], [1 vs 2]].
				if (modelResult == 0.0) {
					resultItem = i;
				} else {
					resultItem = j + i + 1;
				}

				if (resultMap.keySet().contains(resultItem)) {
					resultMap.put(resultItem, resultMap.get(resultItem) + 1);
				} else {
					resultMap.put(resultItem, 1);
				}
			}
		}

		// Starts from the first key in HashMap order and switches only on a strictly higher count,
		// so ties go to the class met first; votes {0:1, 2:2} give 2.
		double result = resultMap.keySet().iterator().next();
		for (double resultTemp : resultMap.keySet()) {
			if (resultMap.get(resultTemp) > resultMap.get(result)) {
				result = resultTemp;
			}
		}

		return (int) result;
	}

}
