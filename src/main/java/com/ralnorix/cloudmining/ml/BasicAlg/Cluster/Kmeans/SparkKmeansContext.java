package com.ralnorix.cloudmining.ml.BasicAlg.Cluster.Kmeans;

import java.io.Serializable;

/**
 * Parameter holder for SparkKmeans. A null initializationNode selects the train overload without a
 * mode. The no-arg constructor leaves both counts at 0.
 */
public class SparkKmeansContext implements Serializable {

    private int numCluster;

    private int numIterations;

    private String initializationNode;


    public SparkKmeansContext() {

    }

    public SparkKmeansContext(int numCluster, int numIterations, String initializationNode) {
        this.numCluster = numCluster;

        this.numIterations = numIterations;

        this.initializationNode = initializationNode;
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

    public String getInitializationNode() {
        return initializationNode;
    }

    public void setInitializationNode(String initializationNode) {
        this.initializationNode = initializationNode;
    }
}
