/*
 * Classifies points with a naive Bayes score built from Trainset counts, and learns online from
 * the test points it gets right. run passes each point to predictAndLearn. That method strips the
 * trailing true category, calls predict and, on a match, adds the full point to the Trainset.
 * Later predictions in the same run therefore see the updated counts and priors.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Classification.NaiveBayes;

import com.ralnorix.cloudmining.ml.BasicAlg.Cluster.HierarchicalClustering.DecimalCalculate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**@Doc
 * @ClassName: BayesAlgorithm 
 * @Description: 朴素贝叶斯算法  
 */
public class BayesAlgorithm {

	private Trainset trainset = null;
	// 拉普拉斯平滑因子
	private static final double FACTOR = 0.000001;

	public BayesAlgorithm(Trainset trainset) {
		this.trainset = trainset;
	}

	public void run(List<ArrayList<String>> points) {

		int totalSize = points.size();
		int failed = 0;
		int succeed = 0;

		for(ArrayList<String> point : points) {
			if(!predictAndLearn(point)) {
				failed++;
			} else {
				succeed++;
			}
		}

		System.out.println("failed : " + failed + " ,succeed :  " + succeed);

		// An empty point list divides zero by zero, and the printed rate is NaN.
		System.out.println("error rate :  "
				+ String.format("%-7.2f", (failed * 1.0 / totalSize) * 100) + "%");

	}

	/**
	 * @Doc 预测未知类型
	 * @param point
	 * @return
	 */
	public String predict(List<String> point) {

		Set<String> categories = trainset.getCategories();
		String result = null;
		double maxProb = Double.MIN_VALUE;

		for(String category : categories) {

			// Each category's score starts at its prior and is multiplied by one smoothed ratio
			// per attribute position.
			double initialProb = trainset.getProbOfCategory(category);
			int sizeOfCurCategory = trainset.getSizeOfCategory(category);

			for(int index = 0; index < point.size(); index++) {

				String value = point.get(index);
				// The smoothed ratio is (count + FACTOR) / (category size + FACTOR * domain size).
				// For example, count 3, size 10 and domain 4 give about 0.3. An unseen value gives
				// a tiny nonzero factor instead of zeroing the product.
				double tmpProb =
						DecimalCalculate.div((trainset.getNumOfAttr(index, value, category) + FACTOR),
								(sizeOfCurCategory + FACTOR * trainset.getAttriDomain(index).size()));

				initialProb = DecimalCalculate.mul(initialProb, tmpProb);

			}

			// The strict comparison keeps the first category reached on a tie, and the order comes
			// from the category HashSet.
			if(maxProb < initialProb) {
				maxProb = initialProb;
				result = category;
			}

		}

		return result;
	}

	public boolean predictAndLearn(List<String> point) {

		List<String> point_copy = new ArrayList<String>(point);
		// The copy without its last element holds only attribute values, which predict reads by
		// position.
		point_copy.remove(point.size() - 1);

		// 真实的类别
		String realCategory = point.get(point.size() - 1);
		String predictedCategory = predict(point_copy);

		for(String str : point) {
			System.out.print(String.format("%-15s", str));
		}

		System.out.println(" --> predicted category : " + predictedCategory);

		if(realCategory.equals(predictedCategory)) {

			// 添加进入train set 并学习
			boolean tag = trainset.addNewPoint(point);
			if(!tag) {
				System.out.println("add new point into trainset failed , please try again");

			}
			return true;
		} else {
			System.out.println("preict failed , try anthor point");
			return false;
		}

	}

}
