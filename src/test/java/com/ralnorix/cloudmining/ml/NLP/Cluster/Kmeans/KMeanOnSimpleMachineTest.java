/*
 * Runs KMeanOnSimpleMachine on six values in two obvious groups and checks that each cluster holds
 * three member indexes into the data and that its mean is their average, 2 and 101 in either
 * order.
 */
package com.ralnorix.cloudmining.ml.NLP.Cluster.Kmeans;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class KMeanOnSimpleMachineTest {

    @Test
    void eachMeanIsTheMeanOfItsMembers() {
        double[] data = {1, 2, 3, 100, 101, 102};
        KMeanOnSimpleMachine kmeans = new KMeanOnSimpleMachine(data, 2);
        kmeans.startTrain();

        double[] means = new double[2];
        for (int i = 0; i < 2; i++) {
            Cluster cluster = kmeans.getClusters()[i];
            double sum = 0;
            for (int member : cluster.getMembers()) {
                sum += data[member];
            }
            assertEquals(3, cluster.getMembers().size());
            assertEquals(sum / 3, cluster.getMean(), 1e-9);
            means[i] = cluster.getMean();
        }
        // Sorted because clusters are not required to come out in value order.
        Arrays.sort(means);
        assertEquals(2, means[0], 1e-9);
        assertEquals(101, means[1], 1e-9);
    }
}
