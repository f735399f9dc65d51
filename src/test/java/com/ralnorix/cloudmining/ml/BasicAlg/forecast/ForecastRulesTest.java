/*
 * Checks two rules on hand-built inputs: the cost GetBestNumOfCluster gives to a cluster count on
 * nine one-dimensional points, and how Trainset and BayesAlgorithm predict and then learn only the
 * points they predicted correctly. Attribute values and categories are compared as strings such as
 * "1.0".
 */
package com.ralnorix.cloudmining.ml.BasicAlg.forecast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnorix.cloudmining.ml.BasicAlg.Classification.NaiveBayes.BayesAlgorithm;
import com.ralnorix.cloudmining.ml.BasicAlg.Classification.NaiveBayes.Trainset;
import com.ralnorix.cloudmining.ml.BasicAlg.Cluster.HierarchicalClustering.ClusterAnalysis;
import com.ralnorix.cloudmining.ml.BasicAlg.Cluster.HierarchicalClustering.DataPoint;
import com.ralnorix.cloudmining.ml.BasicAlg.Cluster.HierarchicalClustering.GetBestNumOfCluster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class ForecastRulesTest {

    @Test
    void clusterCostWeighsSpreadInsideAgainstGapsBetween() throws Exception {
        List<DataPoint> points = new ArrayList<>();
        // Three tight groups, 10-12, 50-52 and 100-102, listed out of order so the grouping cannot
        // come from input order.
        for (double value : new double[]{50, 10, 101, 11, 52, 12, 100, 51, 102}) {
            points.add(new DataPoint(new double[]{value}, "p" + value));
        }
        HashMap<Integer, Double> costs = GetBestNumOfCluster.getBestClusterNum(points, new ClusterAnalysis(), 4);

        // Each cluster spans 2 over 3 points: 2 * 1.5 / 3 = 1, over gaps 10, 38 and 48 times 0.7.
        assertEquals((1 / 7.0 + 1 / 26.6 + 1 / 33.6) / 3, costs.get(3), 1e-9);
        // With 4 as the limit only two counts are scored, and 3 is one of them.
        assertEquals(2, costs.size());
    }

    private static ArrayList<String> point(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    @Test
    void bayesPredictsTheLikeliestCategoryAndLearnsOnlyWhatItGotRight() {
        List<ArrayList<String>> train = new ArrayList<>();
        train.add(point("1.0", "2.0", "0.0"));
        train.add(point("1.0", "3.0", "0.0"));
        train.add(point("5.0", "3.0", "1.0"));
        train.add(point("5.0", "4.0", "1.0"));
        train.add(point("5.0", "4.0", "1.0"));
        Trainset trainset = new Trainset(train);
        BayesAlgorithm bayes = new BayesAlgorithm(trainset);

        assertEquals("0.0", bayes.predict(Arrays.asList("1.0", "3.0")));
        assertEquals("1.0", bayes.predict(Arrays.asList("5.0", "3.0")));
        // The prior is the share of the five training points in category "0.0", 2 / 5.
        assertEquals(0.4, trainset.getProbOfCategory("0.0"), 1e-12);

        // The prediction matches the label, so the point is added: category "0.0" grows to 3 of 6
        // points (prior 0.5), and its count of "2.0" at attribute 1 goes from 1 to 2.
        assertTrue(bayes.predictAndLearn(point("1.0", "2.0", "0.0")));
        assertEquals(3, trainset.getSizeOfCategory("0.0"));
        assertEquals(0.5, trainset.getProbOfCategory("0.0"), 1e-12);
        assertEquals(2, trainset.getNumOfAttr(1, "2.0", "0.0"));

        // Values 5.0 and 4.0 were only seen in category "1.0", so the label "0.0" is mispredicted
        // and nothing is learned.
        assertFalse(bayes.predictAndLearn(point("5.0", "4.0", "0.0")));
        assertEquals(3, trainset.getSizeOfCategory("0.0"));

        // A point of a new category, with a value never seen with it, is learned.
        assertTrue(trainset.addNewPoint(point("9.0", "2.0", "2.0")));
        assertEquals(1, trainset.getSizeOfCategory("2.0"));
        assertEquals(1, trainset.getNumOfAttr(0, "9.0", "2.0"));
    }
}
