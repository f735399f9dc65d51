/*
 * Trains each Spark algorithm wrapper on small, clearly separated data built by the helpers and
 * checks its predictions near each group's center. Input lines are space-separated numbers with
 * the label first. The Spark* wrappers are trained both with default settings and with several
 * context objects, and also from LIBSVM text when a file path is passed as the second argument to
 * run. CMKmeans returns nothing to check, so its printed centers are captured from System.out.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnorix.cloudmining.ml.BasicAlg.Classification.NaiveBayes.CMNaiveBayes;
import com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.CMSVM;
import com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.SparkSVM;
import com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.SparkSVMContext;
import com.ralnorix.cloudmining.ml.BasicAlg.Cluster.Kmeans.CMKmeans;
import com.ralnorix.cloudmining.ml.BasicAlg.Cluster.Kmeans.SparkKmeans;
import com.ralnorix.cloudmining.ml.BasicAlg.Cluster.Kmeans.SparkKmeansContext;
import com.ralnorix.cloudmining.ml.BasicAlg.Regression.LinearRegression.CMLinearRegression;
import com.ralnorix.cloudmining.ml.BasicAlg.Regression.LinearRegression.SparkLinearRegression;
import com.ralnorix.cloudmining.ml.BasicAlg.Regression.LinearRegression.SparkLinearRegressionContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.mllib.classification.SVMModel;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.regression.LinearRegressionModel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SparkLibraryTest {

    private static JavaSparkContext context() {
        // Two local worker threads, so RDD operations really run across partitions.
        return new JavaSparkContext("local[2]", "library");
    }

    /** Two classes: 0 around (-2, -1), 1 around (2, 3); a line is "label x1 x2". */
    private static List<String> twoClasses() {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // d cycles through 0, 0.1, ..., 0.4, so each class repeats five distinct points twice,
            // well away from the other class.
            double d = (i % 5) * 0.1;
            lines.add("0 " + (-2 + d) + " " + (-1 - d));
            lines.add("1 " + (2 - d) + " " + (3 + d));
        }
        return lines;
    }

    /** y = 2x + 1; a line is "y x 1", the constant column standing for the intercept. */
    private static List<String> line() {
        List<String> lines = new ArrayList<>();
        for (int i = -5; i <= 5; i++) {
            double x = i / 5.0;
            // For example, i = -5 gives x = -1.0 and the line "-1.0 -1.0 1".
            lines.add((2 * x + 1) + " " + x + " 1");
        }
        return lines;
    }

    /** The lines "label x1 x2" written as LIBSVM text, "label 1:x1 2:x2". */
    private static String libsvmFile(Path file, List<String> lines) throws Exception {
        List<String> sparse = new ArrayList<>();
        for (String line : lines) {
            String[] f = line.split(" ");
            // LIBSVM feature indexes start at 1.
            sparse.add(f[0] + " 1:" + f[1] + " 2:" + f[2]);
        }
        Files.write(file, sparse);
        return file.toString();
    }

    @Test
    void cmNaiveBayesPredictsTheClassOfItsFeatureValues() {
        JavaSparkContext sc = context();
        CMNaiveBayes bayes = new CMNaiveBayes(sc.parallelize(Arrays.asList(
                "0 1 1", "0 1 2", "0 2 1", "1 5 5", "1 5 6", "1 6 5")), sc);
        bayes.run();
        assertEquals(0.0, bayes.predict(Vectors.dense(1, 1)));
        assertEquals(1.0, bayes.predict(Vectors.dense(5, 6)));

        // A value a class never saw is smoothed with lambda as a seen one is: "1 5 7" is a row of class 0 only.
        List<String> lines = new ArrayList<>(Collections.nCopies(9, "0 1 6 8"));
        lines.add("0 1 5 7");
        lines.addAll(Collections.nCopies(10, "1 2 5 7"));
        sc = context();
        bayes = new CMNaiveBayes(sc.parallelize(lines), sc, 0.01);
        bayes.run();
        assertEquals(0.0, bayes.predict(Vectors.dense(1, 5, 7)));
    }

    @Test
    void cmSvmSeparatesTwoClasses() throws Exception {
        JavaSparkContext sc = context();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            lines.add("0 " + (1 + i * 0.05) + " 1");
            lines.add("1 " + (3 - i * 0.05) + " 3");
        }
        CMSVM svm = new CMSVM(sc, 300, 1.0, 1.0, null);
        svm.run(sc.parallelize(lines));
        assertEquals(0.0, svm.predict(Vectors.dense(1, 1)));
        assertEquals(1.0, svm.predict(Vectors.dense(3, 3)));
    }

    @Test
    void sparkSvmTrainsWithAndWithoutContextAndFromLibsvmText(@TempDir Path dir) throws Exception {
        JavaSparkContext sc = context();
        try {
            JavaRDD<String> lines = sc.parallelize(twoClasses());
            List<SVMModel> models = new ArrayList<>();
            models.add(new SparkSVM(sc, 50).run(lines, null));
            models.add(new SparkSVM(sc, new SparkSVMContext(50, 1.0, 0.01, 1.0, Vectors.dense(0.1, 0.1))).run(lines, null));
            // The contexts vary the initial weights (explicit or null) and the fourth value (1.0
            // or 0.0); every resulting model must still separate the classes.
            models.add(new SparkSVM(sc, new SparkSVMContext(50, 1.0, 0.01, 1.0, null)).run(lines, null));
            models.add(new SparkSVM(sc, new SparkSVMContext(50, 1.0, 0.01, 0.0, null)).run(lines, null));

            String libsvm = libsvmFile(dir.resolve("svm.txt"), twoClasses());
            // A non-null path makes run read that file as LIBSVM text instead of parsing the
            // space-separated lines.
            models.add(new SparkSVM(sc, 50).run(sc.textFile(libsvm), libsvm));

            for (SVMModel model : models) {
                assertEquals(0.0, model.predict(Vectors.dense(-2, -1)));
                assertEquals(1.0, model.predict(Vectors.dense(2, 3)));
            }
        } finally {
            sc.stop();
        }
    }

    @Test
    void cmKmeansFindsTheCentersOfTwoGroups() {
        JavaSparkContext sc = context();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is redirected with autoflush and restored in finally so later tests print
        // normally.
        System.setOut(new PrintStream(printed, true));
        try {
            new CMKmeans(sc.parallelize(Arrays.asList("1 1", "1.2 1", "0.8 1", "9 9", "9.2 9", "8.8 9")), sc, 2, 5).run();
        } finally {
            System.setOut(out);
        }
        String result = printed.toString();
        // Takes the text after the last "cluster ： 0" header, which uses a full-width colon, so
        // only the final printout of centers is checked.
        String centers = result.substring(result.lastIndexOf("cluster ： 0"));
        // The centers are the group means (1, 1) and (9, 9), printed to two decimals with padding
        // between coordinates.
        assertTrue(centers.contains("1.00      1.00"), centers);
        assertTrue(centers.contains("9.00      9.00"), centers);
    }

    @Test
    void sparkKmeansClustersWithAndWithoutContext() {
        JavaSparkContext sc = context();
        try {
            JavaRDD<String> points = sc.parallelize(Arrays.asList("1 1", "1.2 1", "0.8 1", "9 9", "9.2 9", "8.8 9"));
            for (SparkKmeans kmeans : new SparkKmeans[]{new SparkKmeans(sc),
                    new SparkKmeans(sc, new SparkKmeansContext(2, 20, "random")),
                    new SparkKmeans(sc, new SparkKmeansContext(2, 20, null))}) {
                // run gives one result per input point, 6 in all.
                assertEquals(6, kmeans.run(points).count());
                // predict takes feature values as strings; nearby points must share a cluster and
                // far ones must not.
                assertEquals(kmeans.predict(new String[]{"1", "1"}), kmeans.predict(new String[]{"0.9", "1.1"}));
                assertNotEquals(kmeans.predict(new String[]{"1", "1"}), kmeans.predict(new String[]{"9", "9"}));
            }
        } finally {
            sc.stop();
        }
    }

    @Test
    void cmLinearRegressionFitsTheLine() throws Exception {
        JavaSparkContext sc = context();
        try {
            List<String> lines = new ArrayList<>();
            for (String line : line()) {
                // Drops the trailing " 1" column because CMLinearRegression appends its own
                // constant; for example "3.0 1.0 1" becomes "3.0 1.0".
                lines.add(line.substring(0, line.lastIndexOf(' ')));
            }
            CMLinearRegression regression = new CMLinearRegression(sc, 2000, 1.0, 1.0);
            regression.run(sc.parallelize(lines));
            assertEquals(1.0, regression.predict(Vectors.dense(0)), 0.1);
            // On y = 2x + 1, x = 0.5 gives 2.
            assertEquals(2.0, regression.predict(Vectors.dense(0.5)), 0.1);
        } finally {
            sc.stop();
        }
    }

    @Test
    void sparkLinearRegressionTrainsWithEachContextAndFromLibsvmText(@TempDir Path dir) throws Exception {
        JavaSparkContext sc = context();
        try {
            JavaRDD<String> lines = sc.parallelize(line());
            List<LinearRegressionModel> models = new ArrayList<>();
            models.add(new SparkLinearRegression(sc, 500).run(lines, null));
            models.add(new SparkLinearRegression(sc, new SparkLinearRegressionContext(500, 1.0, 1.0, Vectors.dense(1, 1))).run(lines, null));
            models.add(new SparkLinearRegression(sc, new SparkLinearRegressionContext(500, 1.0, 1.0, null)).run(lines, null));
            models.add(new SparkLinearRegression(sc, new SparkLinearRegressionContext(500, 1.0, 0.0, null)).run(lines, null));

            String libsvm = libsvmFile(dir.resolve("line.txt"), line());
            models.add(new SparkLinearRegression(sc, 500).run(sc.textFile(libsvm), libsvm));

            for (LinearRegressionModel model : models) {
                // These models were trained with the explicit constant column, so the input also
                // carries the 1.
                assertEquals(2.0, model.predict(Vectors.dense(0.5, 1)), 0.1);
            }
        } finally {
            sc.stop();
        }
    }
}
