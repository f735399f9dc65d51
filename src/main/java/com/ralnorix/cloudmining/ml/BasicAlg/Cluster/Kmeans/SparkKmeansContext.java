/*
 * Carries the cluster count, iteration limit and initialization mode that SparkKmeans.run passes
 * to KMeans.train, and is Serializable so it can go along with the SparkKmeans instance that
 * references it.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Cluster.Kmeans;

import java.io.Serializable;

/**
 * Parameter holder for SparkKmeans. A null initializationMode selects the train overload without a
 * mode. The no-arg constructor leaves both counts at 0.
 */
public class SparkKmeansContext implements Serializable {

    /**
     * Passed as k whenever the context is non-null, so a zero set here reaches train unchanged.
     */
    private int numCluster;

    /**
     * Upper bound on training iterations handed to train.
     */
    private int numIterations;

    private String initializationMode;


    public SparkKmeansContext() {

    }

    public SparkKmeansContext(int numCluster, int numIterations, String initializationMode) {
        this.numCluster = numCluster;

        this.numIterations = numIterations;

        this.initializationMode = initializationMode;
    }

    public int getNumCluster() {
        return numCluster;
    }

    public void setNumCluster(int numCluster) {
        this.numCluster = numCluster;
    }

    public int getNumIterations() {
        return numIterations;
    }

    public void setNumIterations(int numIterations) {
        this.numIterations = numIterations;
    }

    public String getInitializationMode() {
        return initializationMode;
    }

    public void setInitializationMode(String initializationMode) {
        this.initializationMode = initializationMode;
    }
}
