/*
 * Builds a training set from JSON lines in every plain file under the data path, and later writes
 * the dictionary and trained model back into that directory. resolveTrainDataSet makes two passes
 * over the files. The first counts tokens of the selectKey field and keeps words seen more than
 * four times as numbered dictionary entries. The second turns each line into a "type,counts" row
 * over that dictionary and groups the rows by the line's "type" value. The groups are resampled
 * toward the average group size and stored in libBayes as one list per type; saveModel2Hdfs,
 * called after training, writes model and dictionary under time-stamped names and records their
 * paths for the getters.
 */
package com.ralnorix.cloudmining.ml.NLP.Classification.NativeBayes;

import com.ralnorix.cloudmining.ml.NLP.Utility.Tokenize;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.spark.mllib.classification.NaiveBayesModel;
import org.json.JSONObject;

public class NativeBayesTrainDocument {
    /**
     * Maps each word to a column index numbered from 1 in the count map's iteration order; the
     * saved dictionary file carries this exact mapping to prediction.
     */
    private Map<String, Integer> dictionary;
    /**
     * One inner list per type after balancing; each element is a row "type,c1 c2 ... " with one
     * count per dictionary index.
     */
    private List<List<String>> libBayes;

    private Configuration conf;
    private FileSystem fs;

    private String dataPath;
    private String selectKey;

    private String modelFilePath;
    private String dictionaryFilePath;

    public NativeBayesTrainDocument(String path, String key) {
        dataPath = path;
        selectKey = key;

        // These stay null until saveModel2Hdfs runs.
        modelFilePath = null;
        dictionaryFilePath = null;

        dictionary = new HashMap<>();

        libBayes = new ArrayList<>();

        conf = new Configuration();
        try {
            fs = FileSystem.get(URI.create(dataPath), conf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<List<String>> getLibBayes() {
        return libBayes;
    }

    public void resolveTrainDataSet() {
        // generateLibBayes only counts words present in the dictionary, so it must follow
        // generateDictionary.
        generateDictionary();
        generateLibBayes();
    }

    private void generateDictionary() {
        BufferedReader br = null;
        Map<String, Integer> wordsCountMap = new HashMap<>();
        try {
            FileStatus[] fileList = fs.listStatus(new Path(dataPath));
            for (FileStatus file : fileList) {
                if (!file.isDirectory()) {
                    FSDataInputStream inputStream = fs.open(file.getPath());
                    br = new BufferedReader(new InputStreamReader(inputStream));
                    String line = null;
                    try {
                        while (null != (line = br.readLine())) {
                            // A malformed line or a missing key throws here and abandons the rest
                            // of that file, but the words counted before it remain.
                            JSONObject jsonObject = new JSONObject(line);
                            String keyString = jsonObject.getString(selectKey);
                            List<String> words = new ArrayList<>();
                            Tokenize.enTokenizeAndLowerCase(keyString,words);
                            for (String word : words) {
                                if (wordsCountMap.containsKey(word)) {
                                    wordsCountMap.put(word, wordsCountMap.get(word) + 1);
                                } else {
                                    wordsCountMap.put(word, 1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    br.close();
                }
            }
            // The threshold applies to total occurrences across all lines: a word seen 5 times
            // anywhere gets an index, and one seen 4 times is dropped.
            int wordIndex = 1;
            for (String word : wordsCountMap.keySet()) {
                if (wordsCountMap.get(word) > 4) {
                    dictionary.put(word, wordIndex++);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void generateLibBayes() {
        Map<Integer, List<String>> noBalanceLibBayesMap = new HashMap<>();
        BufferedReader br = null;
        try {
            FileStatus[] fileList = fs.listStatus(new Path(dataPath));
            for (FileStatus file : fileList) {
                if (!file.isDirectory()) {
                    FSDataInputStream inputStream = fs.open(file.getPath());
                    br = new BufferedReader(new InputStreamReader(inputStream));
                    String line = null;
                    try {
                        while (null != (line = br.readLine())) {
                            Map<Integer, Double> libBayesMap = new HashMap<>();//记录<index, wordNums>
                            String keyString = "";
                            JSONObject jsonObject = null;
                            // If the line fails to parse, keyString stays empty and no counts
                            // arise, so the row is skipped below.
                            try {
                                jsonObject = new JSONObject(line);
                                keyString = jsonObject.getString(selectKey);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            List<String> words = new ArrayList<>();
                            Tokenize.enTokenizeAndLowerCase(keyString,words);
                            for (String word : words) {
                                if (dictionary.containsKey(word)) {
                                    int wordIndex = dictionary.get(word);
                                    if (libBayesMap.containsKey(wordIndex)) {
                                        libBayesMap.put(wordIndex, libBayesMap.get(wordIndex) + 1.0);
                                    } else {
                                        libBayesMap.put(wordIndex, 1.0);
                                    }
                                }
                            }
                            // Only rows with at least one dictionary word are labelled; a missing
                            // or non-integer "type" throws inside this try and drops just this
                            // row.
                            if (!libBayesMap.keySet().isEmpty()) {
                                try {
                                    // 文本的类别由json数据中的type字段决定
                                    int type = jsonObject.getInt("type");
                                    String libBayesLine = type + ",";
                                    // Uses the same dense layout as prediction: dictionary size 3,
                                    // counts {1:2.0} and type 4 give "4,2.0 0 0 ".
                                    for (int j = 1; j <= dictionary.size(); j++) {
                                        if (libBayesMap.containsKey(j)) {
                                            libBayesLine = libBayesLine + libBayesMap.get(j) + " ";
                                        } else {
                                            libBayesLine = libBayesLine + "0 ";
                                        }
                                    }
                                    //groupByKey
                                    if (noBalanceLibBayesMap.containsKey(type)) {
                                        List<String> oneTypeLibBayes = noBalanceLibBayesMap.get(type);
                                        oneTypeLibBayes.add(libBayesLine);
                                        noBalanceLibBayesMap.put(type, oneTypeLibBayes);
                                    } else {
                                        List<String> oneTypeLibBayes = new ArrayList<>();
                                        oneTypeLibBayes.add(libBayesLine);
                                        noBalanceLibBayesMap.put(type, oneTypeLibBayes);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    br.close();
                }
            }
            //无均衡处理的libBayes={type,1 2 3..}
            List<List<String>> noBalanceLibBayesList = new ArrayList<>();
            // Group order follows the map's key iteration, not the type values, and
            // SparkTextNativeBayesTrain later uses this order as its result keys.
            for (int type : noBalanceLibBayesMap.keySet()) {
                noBalanceLibBayesList.add(noBalanceLibBayesMap.get(type));
            }
            balanceLibBayes(noBalanceLibBayesList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 样本均衡处理-对每一类取部分样本形成进行训练
     */
    private void balanceLibBayes(List<List<String>> noBalanceLibBayes) {
        int averageSize = 0;
        List<Integer> originalSize = new ArrayList<>();
        List<Integer> balanceSize = new ArrayList<>();
        for (int i = 0; i < noBalanceLibBayes.size(); i++) {
            originalSize.add(noBalanceLibBayes.get(i).size());
            averageSize += noBalanceLibBayes.get(i).size();
        }
        // Integer division of the total row count by the number of types; with no types it throws
        // ArithmeticException, which generateLibBayes catches, leaving libBayes empty.
        averageSize = averageSize / noBalanceLibBayes.size();
        // Groups at or below the average are raised to the average, and larger ones are capped at
        // average+50. Sizes 30, 200 and 20 give average 250/3 = 83 and targets 83, 133 and 83.
        for (int oneTypeOriginalSize : originalSize) {
            if (oneTypeOriginalSize <= averageSize) {//对于数据量小的类，以平均数为基准，均衡上浮
                balanceSize.add(averageSize);
            } else {
                balanceSize.add(Math.min(averageSize + 50, oneTypeOriginalSize));
            }
        }
        Random random = new Random();
        for (int i = 0; i < noBalanceLibBayes.size(); i++) {
            List<String> oneTypeNoBalanceLibBayes = noBalanceLibBayes.get(i);
            List<String> oneTypeBalanceLibBayes = new ArrayList<>();
            int min = 0;
            int max = oneTypeNoBalanceLibBayes.size();
            // For a group larger than its target, distinct random positions are drawn until the
            // target count is reached, so the kept rows are a sample without repeats, in random
            // order.
            if (oneTypeNoBalanceLibBayes.size() > balanceSize.get(i)) {
                List<Integer> listIndex = new ArrayList<>();
                while (listIndex.size() != balanceSize.get(i)) {
                    // nextInt(max) is already below max+1, so the modulo leaves it unchanged and
                    // index lies in 0..max-1.
                    int index = random.nextInt(max) % (max - min + 1) + min;
                    if (!listIndex.contains(index)) {
                        listIndex.add(index);
                    }
                }
                for (int indexTemp : listIndex) {
                    oneTypeBalanceLibBayes.add(oneTypeNoBalanceLibBayes.get(indexTemp));
                }
            } else {
                // For a group at or below its target, every row is kept, and then random rows are
                // appended again, repeats allowed, until the target is met; 30 rows with target 83
                // gain 53 duplicates.
                for (int j = 0; j < oneTypeNoBalanceLibBayes.size(); j++) {
                    oneTypeBalanceLibBayes.add(oneTypeNoBalanceLibBayes.get(j));
                }
                while (oneTypeBalanceLibBayes.size() != balanceSize.get(i)) {
                    int index = random.nextInt(max) % (max - min + 1) + min;
                    oneTypeBalanceLibBayes.add(oneTypeNoBalanceLibBayes.get(index));
                }
            }
            libBayes.add(oneTypeBalanceLibBayes);
        }
    }


    /**
     * Must be called after resolveTrainDataSet, since the dictionary written here is the one built
     * there; the model goes first, then the dictionary, each with its own timestamp.
     */
    public void saveModel2Hdfs(NaiveBayesModel model) {
        saveSparkTextNativeBayesModel(model);
        saveDictionary();
    }

    public String getModelFilePath() {
        return modelFilePath;
    }

    public String getDictionaryFilePath() {
        return dictionaryFilePath;
    }

    /**
     * 保存模型
     */
    private void saveSparkTextNativeBayesModel(NaiveBayesModel model) {
        // The file goes into the data directory itself as model-<millis>; the path field is set
        // even if writing fails or the file already exists.
        modelFilePath = dataPath + "/model-" + generateHdfsPath();
        try {
            Path findData = new Path(modelFilePath);
            boolean isDataExists = fs.exists(findData);
            //判断模型文件是否存在
            if (!isDataExists) {
                // An existing file is not overwritten; nothing is written, and the stored path
                // then refers to that existing file.
                FSDataOutputStream hdfsOutStream = fs.create(findData);
                //写入模型文件
                ObjectOutputStream modelWriter = new ObjectOutputStream(hdfsOutStream);
                // Uses Java serialization; NativeBayesPredictDocument.generateModel reads it back
                // through a class filter that must accept every class in this object graph.
                modelWriter.writeObject(model);
                modelWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveDictionary() {
        dictionaryFilePath = dataPath + "/dictionary-" + generateHdfsPath();
        try {
            Path findData = new Path(dictionaryFilePath);
            boolean isDataExists = fs.exists(findData);
            //判断字典文件是否存在
            if (!isDataExists) {
                FSDataOutputStream hdfsOutStream = fs.create(findData);
                //写入字典文件
                for (String word : dictionary.keySet()) {
                    // Writes one "word<TAB>index" line per entry, the format
                    // NativeBayesPredictDocument.generateDictionary splits on the tab.
                    hdfsOutStream.writeBytes(word + "\t" + dictionary.get(word) + "\n");
                }
                hdfsOutStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current time in milliseconds as a decimal string for the file-name suffix; the
     * method is synchronized on the class, yet two calls in the same millisecond still return the
     * same text.
     */
    private static synchronized String generateHdfsPath() {
        long time = System.currentTimeMillis();
        return time + "";
    }

}
