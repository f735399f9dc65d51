/*
 * Trains and applies the Spark text-mining classes on a synthetic corpus of JSON lines whose
 * "text" holds words from one of three topics and whose "type" is the topic index. The naive Bayes
 * and SVM trainers write a model file and a dictionary whose paths they expose; the matching
 * predictors read those back to classify new unlabeled documents, keyed by line index. Other tests
 * run LDA, word2vec, keywords, summary and TF-IDF over the same kind of corpus. The last one
 * checks SVMSaveModel's string round trip and that both document predictors ignore a model file
 * holding an unrelated serialised class.
 */
package com.ralnorix.cloudmining.ml.NLP;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnorix.cloudmining.ml.NLP.Classification.NativeBayes.NativeBayesPredictDocument;
import com.ralnorix.cloudmining.ml.NLP.Classification.NativeBayes.SparkTextNativeBayesPredict;
import com.ralnorix.cloudmining.ml.NLP.Classification.NativeBayes.SparkTextNativeBayesTrain;
import com.ralnorix.cloudmining.ml.NLP.Classification.SVM.SVMPredictDocument;
import com.ralnorix.cloudmining.ml.NLP.Classification.SVM.SVMSaveModel;
import com.ralnorix.cloudmining.ml.NLP.Classification.SVM.SparkTextSVMPredict;
import com.ralnorix.cloudmining.ml.NLP.Classification.SVM.SparkTextSVMTrain;
import com.ralnorix.cloudmining.ml.NLP.Cluster.LDA.SparkLDA;
import com.ralnorix.cloudmining.ml.NLP.JavaTextSimilarity.Word2vecExport;
import com.ralnorix.cloudmining.ml.NLP.KeyWordExtractor.KeyWordTRExport;
import com.ralnorix.cloudmining.ml.NLP.TSESRun.TSES;
import com.ralnorix.cloudmining.ml.NLP.WordVec.WordVectorExport;

import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.mllib.classification.SVMModel;
import org.apache.spark.mllib.linalg.Vectors;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scala.Tuple2;

class TextMiningTest {

    /**
     * Three topics with disjoint words, so a document's topic is fixed by any one of its words.
     */
    static final String[][] TOPICS = {
            {"apple", "banana", "fruit", "juice"},
            {"engine", "car", "wheel", "road"},
            {"river", "water", "boat", "fish"}};
    static final Set<String> VOCABULARY = new HashSet<>();

    static {
        for (String[] topic : TOPICS) {
            VOCABULARY.addAll(Arrays.asList(topic));
        }
    }

    /** Document n of a type: six words of its topic. */
    static String doc(int type, int n) {
        List<String> words = new ArrayList<>();
        for (int k = 0; k < 6; k++) {
            // The stride n % 3 + 1 varies the word mix: n = 0 gives apple banana fruit juice apple
            // banana, and n = 1 gives banana juice three times.
            words.add(TOPICS[type][(n + k * (n % 3 + 1)) % 4]);
        }
        return String.join(" ", words);
    }

    /** JSON lines with counts[t] documents of type t; the first one also holds a rare word. */
    static List<String> corpus(int... counts) {
        List<String> lines = new ArrayList<>();
        for (int type = 0; type < counts.length; type++) {
            for (int n = 0; n < counts[type]; n++) {
                // Only the very first document gets "rare", so that word appears once in the whole
                // corpus.
                String text = doc(type, n) + (type == 0 && n == 0 ? " rare" : "");
                lines.add(new JSONObject().put("text", text).put("type", type).toString());
            }
        }
        return lines;
    }

    static Path folder(Path dir, String name, List<String> lines) throws Exception {
        Path folder = Files.createDirectories(dir.resolve(name));
        // Trainers and predictors take the folder; each folder holds a single data.json.
        Files.write(folder.resolve("data.json"), lines);
        return folder;
    }

    /** New documents, more than the dictionary's words, line i of type i % 3: the class each line should get. */
    static Map<Integer, Integer> newDocuments(Path dir) throws Exception {
        List<String> lines = new ArrayList<>();
        Map<Integer, Integer> expected = new HashMap<>();
        for (int i = 0; i < 20; i++) {
            // New documents carry no "type"; line i is expected to get class i % 3.
            lines.add(new JSONObject().put("text", doc(i % 3, i)).toString());
            expected.put(i, i % 3);
        }
        folder(dir, "new", lines);
        return expected;
    }

    @Test
    void textNaiveBayesTrainsBalancedSplitsAndPredictsNewDocuments(@TempDir Path dir) throws Exception {
        List<String> lines = corpus(10, 4, 7);
        Path train = folder(dir, "train", lines);
        JavaSparkContext sc = new JavaSparkContext("local[2]", "nb");
        SparkTextNativeBayesTrain trainer = new SparkTextNativeBayesTrain(sc);
        try {
            // "text" names the JSON field whose words are classified.
            trainer.run(train.toString(), "text");
        } finally {
            sc.stop();
        }
        // Groups are balanced to 10, 7 and 7 lines, and 40% of each, rounded down, is tested.
        List<Integer> testSizes = new ArrayList<>();
        for (List<Integer> predictions : trainer.getTrainResult().values()) {
            testSizes.add(predictions.size());
            // Every test document of a group gets the same single class.
            assertEquals(1, new HashSet<>(predictions).size(), predictions.toString());
        }
        Collections.sort(testSizes);
        assertEquals(Arrays.asList(2, 2, 4), testSizes);

        // Only words seen more than 4 times make the dictionary.
        Map<String, Integer> counts = new HashMap<>();
        for (String line : lines) {
            for (String word : new JSONObject(line).getString("text").split(" ")) {
                counts.merge(word, 1, Integer::sum);
            }
        }
        counts.values().removeIf(count -> count <= 4);
        // "rare" occurs once, so it stays out of the dictionary.
        assertFalse(counts.containsKey("rare"));
        Set<String> dictionary = new HashSet<>();
        for (String line : Files.readAllLines(Path.of(trainer.getDictionaryPath()))) {
            // Each dictionary line begins with the word, followed by a tab.
            dictionary.add(line.split("\t")[0]);
        }
        assertEquals(counts.keySet(), dictionary);

        Map<Integer, Integer> expected = newDocuments(dir);
        SparkTextNativeBayesPredict predictor = new SparkTextNativeBayesPredict();
        // The predictor takes no Spark context, only the paths the trainer wrote and the new
        // documents' folder.
        predictor.run(trainer.getModelFilePath(), trainer.getDictionaryPath(), dir.resolve("new").toString(), "text");
        assertEquals(expected, predictor.getPredictResult());
    }

    @Test
    void textSvmTrainsOneVsOneModelsAndVotes(@TempDir Path dir) throws Exception {
        Path train = folder(dir, "train", corpus(8, 8, 8));
        JavaSparkContext sc = new JavaSparkContext("local[2]", "svm");
        SparkTextSVMTrain trainer = new SparkTextSVMTrain(sc, null);
        try {
            trainer.run(null, train.toString(), "text");
        } finally {
            sc.stop();
        }
        Map<Integer, List<Integer>> trained = trainer.getTrainResult();
        for (int group = 0; group < 3; group++) {
            // All 8 documents of each group are classified as that group, keyed 0, 1 and 2.
            assertEquals(Collections.nCopies(8, group), trained.get(group));
        }

        Map<Integer, Integer> expected = newDocuments(dir);
        SparkTextSVMPredict predictor = new SparkTextSVMPredict();
        predictor.run(trainer.getModelFilePath(), trainer.getDictionaryPath(), dir.resolve("new").toString(), "text");
        assertEquals(expected, predictor.getPredictResult());

        // Each prediction closes the data files it reads.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 60; i++) {
            new SparkTextSVMPredict().run(trainer.getModelFilePath(), trainer.getDictionaryPath(), dir.resolve("new").toString(), "text");
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 30);
    }

    @Test
    void trainingOverSeveralPartFilesAndAgainOverItsOwnModelsGivesTheThreeClasses(@TempDir Path dir) throws Exception {
        // Two-digit types, which the SVM relabels 0 and 1 for each pair of classes.
        List<String> lines = new ArrayList<>();
        for (String line : corpus(8, 8, 8)) {
            JSONObject json = new JSONObject(line);
            // Types become 10, 11 and 12.
            lines.add(json.put("type", json.getInt("type") + 10).toString());
        }
        // One extra type-10 document holds the whole vocabulary, so that class has 9 documents
        // instead of 8.
        lines.add(new JSONObject().put("text", String.join(" ", VOCABULARY)).put("type", 10).toString());
        Path train = Files.createDirectories(dir.resolve("train"));
        for (int part = 0; part < 2; part++) {
            List<String> half = new ArrayList<>();
            // Alternate lines go to two part files, so each part holds documents of every type.
            for (int i = part; i < lines.size(); i += 2) {
                half.add(lines.get(i));
            }
            Files.write(train.resolve("part-0000" + part), half);
        }
        JavaSparkContext sc = new JavaSparkContext("local[2]", "parts");
        try {
            // The second Bayes run reads the same folder after the first run and must still find
            // exactly three classes.
            for (int run = 0; run < 2; run++) {
                SparkTextNativeBayesTrain bayes = new SparkTextNativeBayesTrain(sc);
                bayes.run(train.toString(), "text");
                assertEquals(3, bayes.getTrainResult().size());
            }
            SparkTextSVMTrain svm = new SparkTextSVMTrain(sc, null);
            svm.run(null, train.toString(), "text");
            // The SVM result is keyed 0, 1 and 2, not by the original 10, 11 and 12.
            assertEquals(Set.of(0, 1, 2), svm.getTrainResult().keySet());
        } finally {
            sc.stop();
        }
    }

    @Test
    void ldaGivesTopicWordsOfTheCorpusAndAThetaRowPerDocument() {
        JavaSparkContext sc = new JavaSparkContext("local[2]", "lda");
        List<String> lines = corpus(5, 5, 5);
        // The 3 yields three topic-word lists.
        SparkLDA lda = new SparkLDA(sc, 3, 30, -1, -1);
        lda.run(sc.parallelize(lines), "corpus", Arrays.asList("text"));

        Set<String> corpusWords = new HashSet<>(VOCABULARY);
        corpusWords.add("rare");
        assertEquals(3, lda.getTopicWords().size());
        for (List<String> words : lda.getTopicWords()) {
            // Each topic lists all 13 corpus words, the twelve topic words plus "rare", rather
            // than a top few.
            assertEquals(corpusWords, new HashSet<>(words));
        }
        assertEquals(lda.getTopicWords().get(0).size(), lda.getTopicWordsValue().get(0).size());
        assertEquals(15, lda.getTheta().size());
        // Each document's theta row sums to 1.
        assertEquals(1.0, lda.getTheta().get(0).stream().mapToDouble(Double::doubleValue).sum(), 1e-6);
    }

    private static JavaRDD<String> records(JavaSparkContext sc) {
        return sc.parallelize(corpus(6, 6, 6));
    }

    @Test
    void word2vecGivesSynonymsOfTheCorpusWords() {
        JavaSparkContext sc = new JavaSparkContext("local[2]", "word2vec");
        Tuple2<String, Object>[] synonyms = new Word2vecExport(sc, records(sc), Arrays.asList("text")).run();
        assertTrue(synonyms.length > 0);
        for (Tuple2<String, Object> synonym : synonyms) {
            // Every synonym is a topic word, so "rare" never appears among them.
            assertTrue(VOCABULARY.contains(synonym._1()), synonym.toString());
        }
    }

    @Test
    void keywordsAndSummaryAreTakenFromTheText() {
        JavaSparkContext sc = new JavaSparkContext("local[2]", "keywords");
        String keywords = new KeyWordTRExport(sc, records(sc), Arrays.asList("text")).run();
        // Exactly three comma-separated keywords, all taken from the topics.
        assertEquals(3, keywords.split(",").length, keywords);
        assertTrue(VOCABULARY.containsAll(Arrays.asList(keywords.split(","))), keywords);

        sc = new JavaSparkContext("local[2]", "summary");
        List<String> sentences = Arrays.asList("电力公司今天检修了北京的变电站。", "变电站的设备运行正常。", "检修人员检查了变电站的线路和设备。");
        List<String> lines = new ArrayList<>();
        for (String sentence : sentences) {
            lines.add(new JSONObject().put("text", sentence).toString());
        }
        String summary = new TSES(sc, sc.parallelize(lines), Arrays.asList("text")).run();
        assertFalse(summary.isEmpty());
        // The summary must be text copied from the input sentences.
        assertTrue(String.join("", sentences).contains(summary), summary);
    }

    @Test
    void tfidfWeighsEachWordOfEverySelectedKeyHighestFirst() {
        JavaSparkContext sc = new JavaSparkContext("local[2]", "tfidf");
        List<String> lines = new ArrayList<>();
        for (String line : corpus(6, 6, 6)) {
            // The added "title" field puts "report" into every record, and because that key is
            // selected its word must appear among the weights.
            lines.add(new JSONObject(line).put("title", "report").toString());
        }
        Tuple2<Object, String>[] weights = new WordVectorExport(sc, sc.parallelize(lines), Arrays.asList("text", "title")).run();
        Set<String> words = new HashSet<>();
        for (int i = 0; i < weights.length; i++) {
            words.add(weights[i]._2());
            if (i > 0) {
                // Weights come sorted from highest to lowest.
                assertTrue((Double) weights[i - 1]._1() >= (Double) weights[i]._1());
            }
        }
        Set<String> expected = new HashSet<>(VOCABULARY);
        expected.addAll(Arrays.asList("rare", "report"));
        assertEquals(expected, words);
    }

    @Test
    void savedSvmModelsRoundTripAndModelFilesRejectForeignClasses(@TempDir Path dir) throws Exception {
        // After the model come typeA 0, typeB 2, sizeA 5, sizeB 6, the train size 7, the test size
        // 4 and the precision 0.75, as the getters below read them back.
        SVMSaveModel saved = new SVMSaveModel(new SVMModel(Vectors.dense(0.1, -0.2), 0.5), 0, 2, 5, 6, 7, 4, 0.75);
        // A model rebuilt from toString restores the weights, intercept and all counts.
        SVMSaveModel loaded = new SVMSaveModel(saved.toString());
        assertArrayEquals(new double[]{0.1, -0.2}, loaded.getSVMModel().weights().toArray());
        assertEquals(0.5, loaded.getSVMModel().intercept());
        assertEquals(Arrays.asList(0, 2, 5, 6, 7, 4), Arrays.asList(loaded.getTypeA(), loaded.getTypeB(),
                loaded.getSizeA(), loaded.getSizeB(), loaded.getTraindataSize(), loaded.getTestdataSize()));
        assertEquals(0.75, loaded.getPrecise());

        Path data = folder(dir, "data", corpus(1));
        Path foreign = dir.resolve("foreign");
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(foreign))) {
            // The file holds a serialised object of an unrelated class instead of a model.
            out.writeObject(new java.util.Date());
        }
        NativeBayesPredictDocument bayes = new NativeBayesPredictDocument(foreign.toString(), "none", data.toString(), "text");
        // Loading that file leaves the Bayes model null and the SVM model list empty, without an
        // exception.
        bayes.resolveTrainResult();
        assertNull(bayes.getModel());
        SVMPredictDocument svm = new SVMPredictDocument(foreign.toString(), "none", data.toString(), "text");
        svm.resolveTrainResult();
        assertTrue(svm.getModelList().isEmpty());
    }
}
