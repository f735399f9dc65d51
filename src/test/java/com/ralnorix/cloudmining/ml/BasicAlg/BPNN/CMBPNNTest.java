/*
 * Tests the BPNN forecaster end to end. It trains from the bundled history file once through a
 * Spark RDD and once from a plain path, checks day, month and rest-of-month forecasts for their
 * count and finite values, and expects bad ranges to be rejected. A second test trains a small
 * network online on a synthetic step target.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.BPNN;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.spark.api.java.JavaSparkContext;
import org.junit.jupiter.api.Test;

class CMBPNNTest {

    /**
     * Resolved from the test classpath; getPath gives a usable file path only when the resource
     * sits in a plain directory.
     */
    private final String history = getClass().getResource("/forecast/bpnn.txt").getPath();

    /**
     * Checks the number of predictions and that none is NaN or infinite, printing the whole map on
     * failure.
     */
    private static void assertFinite(Map<Object, Double> predictions, int size) {
        assertEquals(size, predictions.size());
        for (double value : predictions.values()) {
            assertTrue(Double.isFinite(value), predictions.toString());
        }
    }

    @Test
    void trainedNetworkPredictsMonthsAndDaysInsideAndOutsideTheHistory() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy/M/d");
        JavaSparkContext sc = new JavaSparkContext("local[*]", "bpnn");
        CMBPNNMain fromRdd = new CMBPNNMain(4, 1, 0.9, 10, 0.001, 50);
        CMBPNN rddNetwork = fromRdd.train(sc.textFile(history));
        // Every prediction on rddNetwork below runs after this context has been stopped.
        sc.stop();
        // March 1 to 3, both ends included, gives three daily forecasts.
        assertFinite(fromRdd.dayPredict(rddNetwork, day.parse("2016/3/1"), day.parse("2016/3/3")), 3);
        // 2016/1/15 is the only visit day of January (622): its similar history is that day alone.
        Map<Object, Double> visitDay = fromRdd.dayPredict(rddNetwork, day.parse("2016/1/15"), day.parse("2016/1/15"));
        // With a 15% tolerance, 622 × 0.15 = 93.3, so the forecast must lie between 528.7 and
        // 715.3.
        assertEquals(622, visitDay.values().iterator().next(), 622 * 0.15);

        CMBPNNMain main = new CMBPNNMain(4, 1, 0.5, 3, 0.001, 100);
        CMBPNN bpnn = main.train(history);
        new JavaSparkContext("local", "after list training").stop();
        // November 2016 through February 2017 crosses the year end and gives four months.
        assertFinite(main.monthPredict(bpnn, 2016, 11, 2017, 2), 4);
        assertFinite(main.dayPredict(bpnn, day.parse("2016/12/30"), day.parse("2017/1/2")), 4);
        assertFinite(main.restMonthPredict(bpnn, day.parse("2016/12/28")), 4);

        // Month 13, a month range that ends before it starts, and a reversed day range must each
        // throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> main.monthPredict(bpnn, 2016, 13, 2017, 1));
        assertThrows(IllegalArgumentException.class, () -> main.monthPredict(bpnn, 2017, 2, 2016, 1));
        assertThrows(IllegalArgumentException.class,
                () -> main.dayPredict(bpnn, day.parse("2016/2/2"), day.parse("2016/2/1")));
    }

    @Test
    void onlineTrainingLearnsASeparableTarget() {
        List<double[]> records = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            double x = i / 19.0;
            // Inputs are x, 1 - x, a constant 0.5 and x squared. The target is 0.8 when x > 0.5 (i
            // = 10 to 19) and 0.2 otherwise, so the 20 samples split 10 and 10.
            records.add(new double[]{x, 1 - x, 0.5, x * x, x > 0.5 ? 0.8 : 0.2});
        }
        CMBPNN bpnn = new CMBPNN(4, 4, 1, 0.9, 3000, 0.0001, 20);
        bpnn.train2(records);
        new JavaSparkContext("local", "after online training").stop();

        for (double[] record : records) {
            double predicted = bpnn.predict(new double[]{record[0], record[1], record[2], record[3]})[0];
            // Every training sample must be reproduced to within 0.15 of its target.
            assertEquals(record[4], predicted, 0.15, "x = " + record[0]);
        }
    }
}
