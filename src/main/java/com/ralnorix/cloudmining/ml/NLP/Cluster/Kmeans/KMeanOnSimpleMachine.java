/*
 * Runs one-dimensional k-means over a double array. The constructor picks k starting points at
 * random with a fixed seed and makes a Cluster from each. startTrain then loops: it asks every
 * Cluster to update its mean from data, measures each point's distance to every mean and finds
 * each point's nearest cluster. It stops once every point's nearest cluster equals its current
 * assignment; otherwise it rebuilds each Cluster's member list from the new assignment and
 * repeats. getClusters exposes the clusters as they stand.
 */
package com.ralnorix.cloudmining.ml.NLP.Cluster.Kmeans;

import java.util.Random;

public class KMeanOnSimpleMachine {
    private int dataCount;
    private double[] data;
    private int kk;
    private Cluster[] mClusters;
    private int[] belongCluster;
    private int[] nearestCluster;
    private double[][] distance;
    /**
     * Seeded with 1, so the same data and k give the same starting points on each run.
     */
    private Random random = new Random(1);

    public Cluster[] getClusters() {
        return mClusters;
    }

    public KMeanOnSimpleMachine(double[] _data, int k) {
        data = _data;
        dataCount = data.length;
        kk = k;
        mClusters = new Cluster[kk];
        belongCluster = new int[dataCount];
        nearestCluster = new int[dataCount];
        distance = new double[dataCount][kk];

        initRandomCluster();
    }

    private void initRandomCluster() {
        for (int i = 0; i < dataCount; i++) {
            belongCluster[i] = -1;
            nearestCluster[i] = -1;
        }
        for (int i = 0; i < kk; i++) {
            // data must be non-empty, since nextInt(0) throws IllegalArgumentException.
            int j = random.nextInt(dataCount);
            belongCluster[j] = i;
            mClusters[i] = new Cluster(j, data[j]);
        }
    }

    public void startTrain() {
        while (true) {
            for (int i = 0; i < kk; i++) {
                mClusters[i].updateMean(data);
            }

            for (int i = 0; i < dataCount; i++) {
                for (int j = 0; j < kk; j++) {
                    distance[i][j] = getDistance(data[i], mClusters[j].getMean());
                }
            }

            for (int i = 0; i < dataCount; i++) {
                nearestCluster[i] = nearestCluster(i);
            }

            // Points not picked as seeds start at -1 and can never match, so the first pass
            // reassigns unless every point was picked as a seed.
            int k = 0;
            for (int i = 0; i < dataCount; i++) {
                if (nearestCluster[i] == belongCluster[i]) {
                    k++;
                }
            }
            if (k == dataCount) {
                break;
            }

            for (int j = 0; j < kk; j++) {
                mClusters[j].getMembers().clear();
            }
            for (int i = 0; i < dataCount; i++) {
                mClusters[nearestCluster[i]].getMembers().add(i);
                belongCluster[i] = nearestCluster[i];
            }
        }
    }

    /**
     * In one dimension this reduces to the absolute difference, e.g. 3.0 and 5.5 give 2.5.
     */
    private double getDistance(double curdata, double center) {
        double sumSquared = 0;
        double v = curdata - center;
        sumSquared += v * v;
        return Math.sqrt(sumSquared);
    }

    /**
     * Ties go to the lowest cluster index because the comparison is strict.
     */
    private int nearestCluster(int ndx) {
        int nearest = -1;
        double min = Double.MAX_VALUE;
        for (int i = 0; i < kk; i++) {
            double d = distance[ndx][i];
            if (d < min) {
                min = d;
                nearest = i;
            }
        }
        return nearest;
    }
}
