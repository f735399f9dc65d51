/*
 * Turns one text line of the form "label,v1 v2 ..." into a Spark LabeledPoint with a dense feature
 * vector, for use as a map function over lines.
 */
package com.ralnorix.cloudmining.ml.NLP.Classification.NativeBayes.Function;

import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.regression.LabeledPoint;

public class MyBayesInputFunction implements Function<String, LabeledPoint> {

	@Override
	public LabeledPoint call(String line) {
		line = line.trim();
		String[] items = line.split(",");
		double label = Double.parseDouble(items[0]);

		// Only the part after the comma is read as features, so "1,0.5 2 3" yields label 1.0 and
		// vector [0.5, 2.0, 3.0].
		String[] strValue = items[1].split(" ");
		double[] value = new double[strValue.length];

		for (int i = 0; i < strValue.length; i++)
			value[i] = Double.parseDouble(strValue[i]);

		return new LabeledPoint(label, Vectors.dense(value));
	}
}
