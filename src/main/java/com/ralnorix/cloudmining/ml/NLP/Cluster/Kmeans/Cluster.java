package com.ralnorix.cloudmining.ml.NLP.Cluster.Kmeans;

import java.util.ArrayList;
import java.util.List;

/**
 * One cluster of KMeanOnSimpleMachine: the indexes of its member points and their mean.
 */
public class Cluster {
    private List<Integer> members = new ArrayList<>();
    private double mean;

    public Cluster(int seedIndex, double mean) {
        members.add(seedIndex);
        this.mean = mean;
    }

    public List<Integer> getMembers() {
        return members;
    }

    public double getMean() {
        return mean;
    }

    /**
     * The mean of the members' values in data; a cluster without members keeps its mean.
     */
    public void updateMean(double[] data) {
        if (members.isEmpty()) {
            return;
        }
        double sum = 0;
        for (int index : members) {
            sum += data[index];
        }
        mean = sum / members.size();
    }
}
