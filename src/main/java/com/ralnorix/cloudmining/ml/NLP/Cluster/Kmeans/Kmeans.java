/*
 * Declares a start method whose body does nothing.
 */
package com.ralnorix.cloudmining.ml.NLP.Cluster.Kmeans;

public class Kmeans {

    public void start() {

    }
}
