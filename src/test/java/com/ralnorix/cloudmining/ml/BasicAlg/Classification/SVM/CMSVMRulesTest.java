/*
 * Checks the pieces of CMSVM's training loop one at a time: input parsing with an appended
 * intercept input, initial weights, the hinge-loss gradient on a hand-set broadcast weight, the
 * shrink-then-step weight update, and the convergence test.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.junit.jupiter.api.Test;

import scala.Tuple2;

class CMSVMRulesTest {

    @Test
    void hingeGradientShrinkingUpdateAndConvergence() throws Exception {
        JavaSparkContext sc = new JavaSparkContext("local[1]", "cmsvm");
        try {
            CMSVM svm = new CMSVM(sc, 1, 1.0, 1.0, Vectors.dense(5, 7, 9));
            // Label 1 at (2, 0) and label 0 at (0, 2); the appended 1 is the intercept input.
            JavaPairRDD<Double, Vector> data = svm.formatData(sc.parallelize(Arrays.asList("1 2 0", "0 0 2")));
            // The given weights (5, 7, 9) come back with the intercept slot set to 0.
            assertArrayEquals(new double[]{5, 7, 0}, svm.initWeights().toArray());

            // w = (1, 0, 0): the first point is outside the margin and adds nothing; the second
            // (w.x = 0) adds +x = (0, 2, 1), and the losses are 0 and 1.
            svm.bcWeights = sc.broadcast(Vectors.dense(1, 0, 0));
            Tuple2<Vector, Double> gradient = svm.computeGradient(data);
            // The summed gradient (0, 2, 1) is averaged over the two points, and so is the total
            // loss of 1.
            assertArrayEquals(new double[]{0, 1, 0.5}, gradient._1().toArray(), 1e-12);
            assertEquals(0.5, gradient._2(), 1e-12);

            // An empty data set must throw, since it has no average.
            assertThrows(Exception.class, () -> svm.computeGradient(data.filter(p -> false)));
        } finally {
            sc.stop();
        }

        // The remaining calls run without a Spark context and without initial weights.
        CMSVM svm = new CMSVM(null, 1, 1.0, 1.0, null);
        // Step 1 / sqrt(4) = 0.5: shrink by 1 - 0.5 * 0.01, then move against the gradient.
        Tuple2<Vector, Double> updated = svm.updateWeights(Vectors.dense(3, 4), Vectors.dense(2, 0), 4);
        // 3 × 0.995 − 0.5 × 2 = 1.985 and 4 × 0.995 = 3.98.
        assertArrayEquals(new double[]{3 * 0.995 - 1, 4 * 0.995}, updated._1().toArray(), 1e-12);
        double norm = Vectors.norm(updated._1(), 2);
        // The second value returned is the regularization term 0.5 × 0.01 × ‖w‖² of the new
        // weights.
        assertEquals(0.5 * 0.01 * norm * norm, updated._2(), 1e-12);

        // These three cases fit a relative threshold near 0.1%: 0.04 / 50 = 0.08% passes, while
        // 0.06 / 50 = 0.12% and 0.002 / 0.5 = 0.4% fail.
        assertTrue(svm.isConvergence(Vectors.dense(50, 0), Vectors.dense(50.04, 0)));
        assertFalse(svm.isConvergence(Vectors.dense(50, 0), Vectors.dense(50.06, 0)));
        assertFalse(svm.isConvergence(Vectors.dense(0.5, 0), Vectors.dense(0.502, 0)));
    }
}
