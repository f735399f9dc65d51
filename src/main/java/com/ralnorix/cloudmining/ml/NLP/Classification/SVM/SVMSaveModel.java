/*
 * Holds one trained binary SVMModel together with its two class numbers, sample counts and
 * accuracy, and converts it to and from a single string so lists of them can be saved and
 * reloaded. toString and the String constructor must share one field order: tab-separated weights
 * first, then intercept, typeA, typeB, sizeA, sizeB, traindataSize, testdataSize and precise, all
 * joined by "<><>".
 */
package com.ralnorix.cloudmining.ml.NLP.Classification.SVM;

import org.apache.spark.mllib.classification.SVMModel;
import org.apache.spark.mllib.linalg.Vectors;

public class SVMSaveModel {
	private SVMModel svmModel;
	private int typeA;
	private int typeB;
	private int sizeA;
	private int sizeB;
	private int traindataSize;
	private int testdataSize;
	private double precise;

	public SVMSaveModel(SVMModel model, int val1, int val2, int val3, int val4, int val5, int val6, double val7) {
		this.svmModel = model;
		this.typeA = val1;
		this.typeB = val2;
		this.sizeA = val3;
		this.sizeB = val4;
		this.traindataSize = val5;
		this.testdataSize = val6;
		this.precise = val7;
	}

	public SVMSaveModel(String strModel) {
		// Splitting on "<><>" gives nine parts in toString's order; e.g.
		// "0.5\t-1.0<><>0.2<><>0<><>1<><>30<><>40<><>70<><>20<><>0.9" yields weights [0.5, -1.0],
		// intercept 0.2, typeA 0, typeB 1 and precise 0.9.
		String[] paraArray = strModel.split("<><>");
		String[] strWeightArray = paraArray[0].split("\t");
		double[] weightArray = new double[strWeightArray.length];
		for (int i = 0; i < strWeightArray.length; i++) {
			weightArray[i] = Double.parseDouble(strWeightArray[i]);
		}

		double intercept = Double.parseDouble(paraArray[1]);
		this.svmModel = new SVMModel(Vectors.dense(weightArray), intercept);
		this.typeA = Integer.parseInt(paraArray[2]);
		this.typeB = Integer.parseInt(paraArray[3]);
		this.sizeA = Integer.parseInt(paraArray[4]);
		this.sizeB = Integer.parseInt(paraArray[5]);
		this.traindataSize = Integer.parseInt(paraArray[6]);
		this.testdataSize = Integer.parseInt(paraArray[7]);
		this.precise = Double.parseDouble(paraArray[8]);
	}

	public SVMModel getSVMModel() {
		return svmModel;
	}

	public int getTypeA() {
		return typeA;
	}

	public int getTypeB() {
		return typeB;
	}

	public int getSizeA() {
		return sizeA;
	}

	public int getSizeB() {
		return sizeB;
	}

	public int getTraindataSize() {
		return traindataSize;
	}

	public int getTestdataSize() {
		return testdataSize;
	}

	public double getPrecise() {
		return precise;
	}

	@Override
	public String toString() {
		// Weights are joined with tabs and the trailing tab trimmed, so the String constructor's
		// split on "\t" gives exactly one entry per weight.
		double[] arrDoubleWeight = svmModel.weights().toArray();
		StringBuilder strModelWeight = new StringBuilder();
		for (double weight : arrDoubleWeight)
			strModelWeight = strModelWeight.append(weight).append("\t");

		StringBuilder strSVMSaveModel = new StringBuilder();
		// Doubles are written in StringBuilder's default text form, which Double.parseDouble reads
		// back in the constructor.
		strSVMSaveModel.append(strModelWeight.toString().trim()).append("<><>").append(svmModel.intercept()).//
				append("<><>").append(typeA).append("<><>").append(typeB).//
				append("<><>").append(sizeA).append("<><>").append(sizeB).//
				append("<><>").append(traindataSize).append("<><>").append(testdataSize).//
				append("<><>").append(precise);

		return strSVMSaveModel.toString();
	}
}
