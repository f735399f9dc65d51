/*
 * Holds the training settings for SparkSVM in fields set once by the constructor and read back
 * through getters; being Serializable lets the object be captured in Spark closures.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM;

import java.io.Serializable;

import org.apache.spark.mllib.linalg.Vector;

/**
 * Parameter holder for SparkSVM. A miniBatchFraction of 0 or below selects the train overload
 * without a fraction; initialWeights may be null.
 */
public class SparkSVMContext implements Serializable {

    private int numIterations;

    private double stepSize;

    private double regParam;

    private double miniBatchFraction;

    private Vector initialWeights;

    /**
     * Values are stored as given without any range check, so every validation falls to the code
     * that reads them.
     */
    public SparkSVMContext(int numIterations, double stepSize, double regParam, double miniBatchFraction, Vector initialWeights) {
        this.numIterations = numIterations;

        this.stepSize = stepSize;

        this.regParam = regParam;

        this.miniBatchFraction = miniBatchFraction;

        this.initialWeights = initialWeights;
    }

    public int getNumIterations() {
        return numIterations;
    }

    public double getStepSize() {
        return stepSize;
    }

    public double getRegParam() {
        return regParam;
    }

    public double getMiniBatchFraction() {
        return miniBatchFraction;
    }

    public Vector getInitialWeights() {
        return initialWeights;
    }
}
