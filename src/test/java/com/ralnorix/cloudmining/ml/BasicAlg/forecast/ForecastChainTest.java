/*
 * Runs the electricity forecasting chain against the tables reached through JDBCConnectionClient,
 * using their contents as the shared state between tests. The @Order values must be kept because
 * each step reads what the previous one wrote, either rows in ClusterResult or files under the
 * redirected user.home. The tables are emptied once before all tests, so the expected row counts
 * hold only for a single pass through the chain. The unordered last test is independent and covers
 * only how ClusterAnalysis reads a folder of day files.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.forecast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnorix.cloudmining.datasource.mysql.JDBCConnectionClient;
import com.ralnorix.cloudmining.ml.BasicAlg.Classification.NaiveBayes.BayesMain;
import com.ralnorix.cloudmining.ml.BasicAlg.Classification.NaiveBayes.DiscreteData;
import com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.DividePointsByCategory;
import com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.SVMPredict;
import com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.SaveSVMTrainModel;
import com.ralnorix.cloudmining.ml.BasicAlg.Cluster.HierarchicalClustering.ClusterAnalysis;
import com.ralnorix.cloudmining.ml.BasicAlg.Cluster.HierarchicalClustering.ClusterMain;
import com.ralnorix.cloudmining.ml.BasicAlg.Cluster.HierarchicalClustering.DataPoint;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The forecasting steps in the order they feed each other: clustering fills ClusterResult, the
 * Bayes set is trained from it, the SVR models are trained per category, and prediction uses both.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ForecastChainTest {

    @TempDir
    static Path home;

    private static String resource(String name) {
        // Returns the resource's URL path under /forecast, which the code under test then opens as
        // a plain file path.
        return ForecastChainTest.class.getResource("/forecast/" + name).getPath();
    }

    /**
     * Reads every column of every row as a string, with JDBC's 1-based column indexes, so results
     * can be compared with List.of(...) literals.
     */
    private static List<List<String>> rows(String sql) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        try (Connection conn = JDBCConnectionClient.getConn()) {
            ResultSet set = conn.createStatement().executeQuery(sql);
            while (set.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= set.getMetaData().getColumnCount(); i++) {
                    row.add(set.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    @BeforeAll
    static void emptyTablesAndHome() throws Exception {
        // The model and Bayes files go under user.home, read when those classes load.
        System.setProperty("user.home", home.toString());
        try (Connection conn = JDBCConnectionClient.getConn()) {
            // Clearing these tables keeps rows from earlier runs from inflating the 30-day and
            // 3-prediction counts.
            for (String table : new String[]{"ClusterCost", "ClusterResult", "predictelectricity"}) {
                conn.createStatement().execute("delete from " + table);
            }
        }
    }

    @Test
    @Order(1)
    void clusteringFillsCostsAndCategories() throws Exception {
        // With 5 as the last argument, ClusterCost gets one row for each cluster count from 3
        // through 5.
        ClusterMain.run(new String[]{resource("days.csv"), ",", "5"});

        List<List<String>> costs = rows("select NumOfCluster from ClusterCost order by NumOfCluster");
        assertEquals(List.of(List.of("3"), List.of("4"), List.of("5")), costs);

        List<List<String>> days = rows("select electricityPower, category from ClusterResult");
        assertEquals(30, days.size());
        // The three power levels of the data are the three categories, ranked by power.
        for (List<String> day : days) {
            // The days' power values fall in three thousands, so for example 2500 / 1000 = 2.5,
            // which truncates to 2 and gives category 1.
            int level = (int) (Double.parseDouble(day.get(0)) / 1000) - 1;
            assertEquals(String.valueOf(level), day.get(1));
        }
    }

    @Test
    @Order(2)
    void bayesIsTrainedOnTheDiscreteDaysAndSerialised() throws Exception {
        // DiscreteData reads the clustered days back from ClusterResult; index 6 holds the
        // discretised power, which must fall in 50..154.
        List<ArrayList<String>> points = DiscreteData.discrete();
        assertEquals(30, points.size());
        for (ArrayList<String> point : points) {
            assertEquals(8, point.size());
            double power = Double.parseDouble(point.get(6));
            assertTrue(power >= 50 && power <= 154, point.toString());
        }
        // Trains on all 30 points and tests on the first 6; only the serialised training set
        // written into the temp home is checked.
        BayesMain.run(points, points.subList(0, 6));
        assertTrue(new File(home.toFile(), "TrainsetObject.out").isFile());
    }

    @Test
    @Order(3)
    void svrModelsPerCategoryPredictThePowerOfNewDays() throws Exception {
        // Groups the days by category and saves one model file per category in dayOfCategory.
        SaveSVMTrainModel.saveModel(DividePointsByCategory.divide());
        for (String category : new String[]{"0", "1", "2"}) {
            assertTrue(new File(home.toFile(), "dayOfCategory/" + category + "_Model.txt").isFile());
        }

        SVMPredict.predict(new String[]{resource("predict.txt")});

        List<List<String>> predicted = rows("select date, actual, predict from predictelectricity order by date");
        assertEquals(3, predicted.size());
        for (List<String> row : predicted) {
            double actual = Double.parseDouble(row.get(1));
            // Each prediction only has to fall within 400 of the actual power, a loose band for
            // values in the thousands.
            assertEquals(actual, Double.parseDouble(row.get(2)), 400, row.toString());
        }
    }

    @Test
    void readInputDataKeepsFilesOfTwentyFourLines(@TempDir Path dir) throws Exception {
        StringBuilder day = new StringBuilder();
        for (int hour = 0; hour < 24; hour++) {
            day.append(hour).append(' ').append(hour * 10).append('\n');
        }
        Files.writeString(dir.resolve("2016-06-01.txt"), day);
        Files.writeString(dir.resolve("short.txt"), "0 1\n1 2\n");

        // The point's name is the file name without .txt, and the second column of each line fills
        // the dimension at its hour, so the last line "23 230" gives 230.
        List<DataPoint> points = new ClusterAnalysis().readInputData(dir.toString());

        assertEquals(1, points.size());
        assertEquals("2016-06-01", points.get(0).getDataPointName());
        assertEquals(230, points.get(0).getDimension()[23]);
    }
}
