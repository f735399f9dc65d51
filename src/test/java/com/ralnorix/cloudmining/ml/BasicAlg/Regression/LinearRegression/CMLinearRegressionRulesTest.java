/*
 * Checks the separate steps of CMLinearRegression's gradient descent on two points: parsing into
 * label and feature pairs, zero starting weights, the averaged squared-error gradient under
 * broadcast weights, the weight update and the convergence test. Only the parsing and gradient
 * steps need a live Spark context, so the update and convergence checks run on an instance built
 * with a null context after the context is stopped.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Regression.LinearRegression;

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

class CMLinearRegressionRulesTest {

    @Test
    void squaredErrorGradientDecayingStepAndConvergence() throws Exception {
        JavaSparkContext sc = new JavaSparkContext("local[1]", "cmlr");
        try {
            CMLinearRegression regression = new CMLinearRegression(sc, 1);
            // "5 2" becomes label 5 with features (2, 1): a constant 1 is appended, which is why
            // initWeights gives two zeros for one input column.
            JavaPairRDD<Double, Vector> data = regression.formatData(sc.parallelize(Arrays.asList("5 2", "1 0")));
            assertArrayEquals(new double[]{0, 0}, regression.initWeights().toArray());

            // w = (1, 1): errors 3 - 5 = -2 at (2, 1) and 1 - 1 = 0 at (0, 1).
            regression.bcWeights = sc.broadcast(Vectors.dense(1, 1));
            Tuple2<Vector, Double> gradient = regression.computeGradient(data);
            // Summing error times features gives -2 * (2, 1) + 0 * (0, 1) = (-4, -2), and
            // averaging over the two points gives (-2, -1).
            assertArrayEquals(new double[]{-2, -1}, gradient._1().toArray(), 1e-12);
            assertEquals(1.0, gradient._2(), 1e-12);

            // An empty RDD makes computeGradient throw instead of returning a zero gradient, so
            // callers must supply at least one point.
            assertThrows(Exception.class, () -> regression.computeGradient(data.filter(p -> false)));
        } finally {
            // The context is stopped in finally so a failed assertion does not leave it running
            // and block the next JavaSparkContext in this JVM.
            sc.stop();
        }

        CMLinearRegression regression = new CMLinearRegression(null, 1);
        Vector old = Vectors.dense(1, 1);
        // A gradient of (2, 0) takes the first weight from 1 to 0, so the step taken with 4 as the
        // last argument is 0.5.
        assertArrayEquals(new double[]{0, 1}, regression.updateWeights(old, Vectors.dense(2, 0), 4).toArray(), 1e-12);
        // updateWeights returns a new vector and leaves the one passed in unchanged.
        assertArrayEquals(new double[]{1, 1}, old.toArray());

        // The boundary lies between a change of 0.019 and one of 0.021 on a weight of 20.
        assertTrue(regression.isConvergence(Vectors.dense(20, 0), Vectors.dense(20.019, 0)));
        assertFalse(regression.isConvergence(Vectors.dense(20, 0), Vectors.dense(20.021, 0)));
    }
}
