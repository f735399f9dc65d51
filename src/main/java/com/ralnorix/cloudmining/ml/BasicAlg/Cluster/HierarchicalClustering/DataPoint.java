/*
 * Holds one point for hierarchical clustering: a name, its attribute array and a reference to a
 * Cluster set through setCluster.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Cluster.HierarchicalClustering;

/**
 * One point to cluster: its name, its attribute values and the cluster it belongs to.
 */
public class DataPoint {

    String dataPointName;
    /**
     * The array is kept by reference, not copied, so later changes the caller makes to it show up
     * in this point.
     */
    double[] dimension;
    Cluster cluster;

    public DataPoint() {
    }

    public DataPoint(double[] dimension, String dataPointName) {
        this.dimension = dimension;
        this.dataPointName = dataPointName;
    }

    public String getDataPointName() {
        return dataPointName;
    }

    public void setDataPointName(String dataPointName) {
        this.dataPointName = dataPointName;
    }

    public double[] getDimension() {
        return dimension;
    }

    public void setDimension(double[] dimension) {
        this.dimension = dimension;
    }

    public void setCluster(Cluster cluster) {
        this.cluster = cluster;
    }
}
