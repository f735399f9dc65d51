/*
 * Carries the training settings for SparkLinearRegression in fields set once by the constructor
 * and read back by getters; Serializable so it can be captured in Spark tasks.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Regression.LinearRegression;

import java.io.Serializable;

import org.apache.spark.mllib.linalg.Vector;

/**
 * Parameter holder for SparkLinearRegression. A miniBatchFraction of 0 or below trains on the
 * whole data; initialWeights may be null.
 */
public class SparkLinearRegressionContext implements Serializable {

    private int numIterations;

    private double stepSize;

    private double miniBatchFraction;

    private Vector initialWeights;

    /**
     * Stored without validation, so a negative step size or iteration count is kept as given.
     */
    public SparkLinearRegressionContext(int numIterations, double stepSize, double miniBatchFraction, Vector initialWeights) {
        this.numIterations = numIterations;

        this.stepSize = stepSize;

        this.miniBatchFraction = miniBatchFraction;

        this.initialWeights = initialWeights;
    }

    public int getNumIterations() {
        return numIterations;
    }

    public double getStepSize() {
        return stepSize;
    }

    public double getMiniBatchFraction() {
        return miniBatchFraction;
    }

    public Vector getInitialWeights() {
        return initialWeights;
    }
}
