/*
 * Exercises the text-analysis entry points on classpath resources and temp files: ClassifyTest's
 * printed category rows, GetKeyMessageMain sorting files into folders by type, GetKeyMessages
 * extracting places, persons and dates, FaultProcess's averaged word vectors and cosine
 * similarity, and FilterStructuredContent's tab-separated rows. Printed output is captured in
 * UTF-8 because the rows hold Chinese text.
 */
package com.ralnorix.cloudmining.ml.NLP.TextAnalysis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnorix.cloudmining.ml.NLP.TextAnalysis.FilterDocument.ClassifyTest;
import com.ralnorix.cloudmining.ml.NLP.TextAnalysis.FilterDocument.FaultProcess;
import com.ralnorix.cloudmining.ml.NLP.TextAnalysis.GetKeyMessage.GetKeyMessageMain;
import com.ralnorix.cloudmining.ml.NLP.TextAnalysis.GetKeyMessage.GetKeyMessages;
import com.ralnorix.cloudmining.ml.NLP.TextAnalysis.OperationBeExtract.FilterStructuredContent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextAnalysisTest {

    private static String resource(String name) {
        // Callers pass an absolute resource name beginning with "/", and the URL path is used as a
        // file path.
        return TextAnalysisTest.class.getResource(name).getPath();
    }

    @Test
    void classifyTestPrintsTheNearestFaultCategoryOfEachDocument(@TempDir Path dir) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            // The arguments are the model file to write into the temp folder, the categories file,
            // the word vectors, and the folders of free-text reports and table records.
            ClassifyTest.main(new String[]{dir.resolve("categories.model").toString(), resource("/faults/categories.txt"),
                    resource("/faults/vectors.txt"), resource("/faults/reports"), resource("/faults/records")});
        } finally {
            System.setOut(out);
        }
        List<String> rows = new ArrayList<>();
        for (String line : printed.toString("UTF-8").split("\n")) {
            // Only lines starting with "[" are result rows; any other printed text is ignored.
            if (line.startsWith("[")) {
                rows.add(line);
            }
        }
        assertEquals(4, rows.size(), printed.toString("UTF-8"));
        assertTrue(rows.contains("[1, 变压器 漏油 故障, 油温 升高, 已处理, 赵刚, 深圳, 2016-07-02, records.tsv]"), rows.toString());
        assertTrue(rows.contains("[2, 线路 断线 跳闸, 夜间大风, 已恢复, 王强, 广州, 2016-07-01, records.tsv]"), rows.toString());
        // Rows from free-text reports are matched by pattern because the extracted description
        // fields vary; only the category, person, place, date and source file are fixed.
        assertTrue(rows.stream().anyMatch(row -> row.matches("\\[1, 变压器 漏油 故障, .+, .+, 张伟, 北京, 2016年5月3日, 2016年5月3日北京张伟报告.txt]")), rows.toString());
        // ".*" before the city allows extra place text extracted ahead of it.
        assertTrue(rows.stream().anyMatch(row -> row.matches("\\[2, 线路 断线 跳闸, .+, .+, 李明, .*上海, 2016年6月8日, 2016年6月8日上海李明报告.txt]")), rows.toString());
    }

    private static List<String> names(Path folder) throws Exception {
        try (Stream<Path> files = Files.list(folder)) {
            return files.map(file -> file.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }

    @Test
    void getKeyMessageMainSortsFilesIntoTheirFolders(@TempDir Path dir) throws Exception {
        Path unstructured = dir.resolve("unstructured");
        // The same unstructured folder is given twice, so the two outputs that go there share one
        // folder: the text file reaches both it and the text folder, and the drawing reaches both
        // it and the other folder.
        GetKeyMessageMain.main(new String[]{resource("/documents"), dir.resolve("structured").toString(),
                unstructured.toString(), unstructured.toString(), dir.resolve("other").toString(), dir.resolve("text").toString()});

        assertEquals(Arrays.asList("power.csv", "power.tsv"), names(dir.resolve("structured")));
        assertEquals(Arrays.asList("report.txt", "wiring.vsd"), names(unstructured));
        assertEquals(Arrays.asList("report.txt"), names(dir.resolve("text")));
        assertEquals(Arrays.asList("wiring.vsd"), names(dir.resolve("other")));
    }

    @Test
    void keyMessagesFindPlacesPersonsAndDates() {
        GetKeyMessages message = new GetKeyMessages("2016年5月3日，张伟在北京检修了变压器，2016-05-04复查。");
        assertTrue(message.getKeyWord("location").contains("北京"));
        assertEquals(Arrays.asList("张伟"), message.getKeyWord("personName"));
        // Both the written-out and the ISO date forms are found, in text order.
        assertEquals(Arrays.asList("2016年5月3日", "2016-05-04"), message.getKeyWord("date"));

        GetKeyMessages none = new GetKeyMessages("report.txt", "设备运行正常");
        // With no date in the text, "date" gives null rather than an empty list, unlike location
        // and personName, so callers must null-check it.
        assertNull(none.getKeyWord("date"));
        assertTrue(none.getKeyWord("location").isEmpty());
        assertTrue(none.getKeyWord("personName").isEmpty());
    }

    @Test
    void sentenceVectorsAverageTheKnownWordsAndCompareByCosine() throws Exception {
        FaultProcess process = new FaultProcess();
        String vectors = resource("/faults/vectors.txt");
        double[] sentence = process.SenEmbedding("变压器 线路 未知", vectors);
        // The unknown word adds nothing, and the first three components are the average of the two
        // known words' vectors.
        assertArrayEquals(new double[]{0.5, 0.55, 0.05}, Arrays.copyOf(sentence, 3), 1e-12);
        assertEquals(300, sentence.length);
        // A sentence of only unknown words gives a zero vector.
        assertEquals(0.0, process.SenEmbedding("未知", vectors)[0]);
        // Each call closes the vector file it reads.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            process.SenEmbedding("变压器", vectors);
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 50);

        // Parallel vectors give 1 and orthogonal ones 0.
        assertEquals(1.0, process.GetCosSim(new double[]{1, 2}, new double[]{2, 4}), 1e-12);
        assertEquals(0.0, process.GetCosSim(new double[]{1, 0}, new double[]{0, 3}), 1e-12);
    }

    @Test
    void structuredFilesGiveARowOfSevenColumnsPerRecord(@TempDir Path dir) throws Exception {
        Path table = dir.resolve("faults.tsv");
        // The second record has only two fields, and the blank line between the records produces
        // no row.
        Files.writeString(table, "2016-07-01\t广州\t王强\t线路 跳闸\t夜间大风\t已恢复\n\n2016-07-03\t佛山\n");
        List<?> rows = new FilterStructuredContent(table.toString()).filter();
        // Missing fields are filled with "none", and the file name is appended as the seventh
        // column.
        assertEquals(Arrays.asList(
                Arrays.asList("2016-07-01", "广州", "王强", "线路 跳闸", "夜间大风", "已恢复", "faults.tsv"),
                Arrays.asList("2016-07-03", "佛山", "none", "none", "none", "none", "faults.tsv")), rows);
    }
}
