/*
 * Loads the artifacts written by training and turns documents into count vectors for prediction.
 * resolveTrainResult must run before the getters return anything. It reads the tab-separated
 * word-to-index dictionary, deserializes the NaiveBayesModel from the model path, and then
 * tokenizes the selectKey field of every JSON line under the data path. Each line that contains at
 * least one dictionary word becomes a space-separated dense vector in libBayes. The position of
 * that line in read order goes at the same list position in libBayesIndexList, so the two lists
 * stay parallel. Errors are printed and leave the affected structures empty or null.
 */
package com.ralnorix.cloudmining.ml.NLP.Classification.NativeBayes;

import com.ralnorix.cloudmining.ml.NLP.Utility.Tokenize;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.spark.mllib.classification.NaiveBayesModel;
import org.json.JSONObject;

public class NativeBayesPredictDocument {
    private Configuration conf;
    private FileSystem fs;

    private String dataPath;
    private String selectKey;

    private String modelFilePath;
    private String dictionaryFilePath;

    /**
     * Maps each word to its column index as written by training; indices start at 1, so word index
     * j fills vector position j-1.
     */
    private Map<String, Integer> dictionary;
    public Map<String, Integer> getDictionary() {
        return dictionary;
    }

    private NaiveBayesModel model;
    /**
     * Holds one vector string per usable line; libBayesIndexList holds, at the same position, the
     * zero-based ordinal of that line among all lines read, so predictions can be mapped back to
     * lines.
     */
    private List<String> libBayes;
    private List<Integer> libBayesIndexList;

    public NativeBayesPredictDocument(String hdfsModelPath, String hdfsDictionaryPath, String hdfsDataPath, String key) {
        dataPath = hdfsDataPath;
        selectKey = key;
        modelFilePath = hdfsModelPath;
        dictionaryFilePath = hdfsDictionaryPath;

        dictionary = new HashMap<>();

        libBayes = new ArrayList<>();
        libBayesIndexList = new ArrayList<>();
        conf = new Configuration();
        try {
            // The file system is chosen from the scheme of dataPath and reused for the model and
            // dictionary paths; if this fails, fs stays null and each later read ends in its own
            // catch block.
            fs = FileSystem.get(URI.create(dataPath), conf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resolveTrainResult() {
        // Order matters: generateLibBayes looks words up in the dictionary, so the dictionary has
        // to be loaded first; the model load does not depend on the other two steps.
        generateDictionary();
        generateModel();
        generateLibBayes();
    }

    public NaiveBayesModel getModel() {
        return model;
    }

    public List<String> getLibBayes() {
        return libBayes;
    }

    public List<Integer> getLibBayesIndex() {
        return libBayesIndexList;
    }

    private void generateDictionary() {
        BufferedReader br = null;
        Path path = new Path(dictionaryFilePath);
        try {
            // A missing dictionary file is skipped without error, leaving the map empty, so every
            // document later yields no counts and libBayes stays empty.
            if (fs.exists(path)) {
                FSDataInputStream inputStream = fs.open(path);
                br = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                while ((line = br.readLine()) != null) {
                    // Each line is "word<TAB>index", the format saveDictionary writes; a line
                    // without a tab or with a non-numeric index throws, and the rest of the file
                    // is not read.
                    String[] arrDictionary = line.split("\t");
                    dictionary.put(arrDictionary[0], Integer.parseInt(arrDictionary[1]));
                }
            }
            if (br != null) {
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void generateModel() {
        Path path = new Path(modelFilePath);
        try {
            FSDataInputStream fsDataInputStream = new FSDataInputStream(fs.open(path));
            // Every class descriptor met in the stream passes through isModelClass before loading;
            // a rejected name throws InvalidClassException, which the catch prints, leaving model
            // null.
            ObjectInputStream modelReader = new ObjectInputStream(fsDataInputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isModelClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in model file");
                    }
                    return super.resolveClass(desc);
                }
            };
            model = (NaiveBayesModel) modelReader.readObject();
            modelReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For array descriptors the leading '[' markers are stripped: "[[D" leaves "D", a
     * one-character primitive code, which is accepted, while "[Lscala.Tuple2;" becomes
     * "scala.Tuple2" and is then matched against the names below. Names without '[' are matched as
     * given.
     */
    private static boolean isModelClass(String name) {
        String component = name;
        boolean isArray = false;
        while (component.startsWith("[")) {
            component = component.substring(1);
            isArray = true;
        }
        if (isArray) {
            if (component.length() == 1) {
                return true;
            }
            if (component.startsWith("L") && component.endsWith(";")) {
                component = component.substring(1, component.length() - 1);
            }
        }
        return component.startsWith("org.apache.spark.mllib.")
                || component.startsWith("scala.")
                || component.equals("java.lang.String")
                || component.equals("java.lang.Number")
                || component.equals("java.lang.Double")
                || component.equals("java.lang.Integer");
    }

    private void generateLibBayes() {
        BufferedReader br = null;
        int libBayesIndex = 0;
        try {
            FileStatus[] fileList = fs.listStatus(new Path(dataPath));
            for (FileStatus file : fileList) {
                if (!file.isDirectory() || file.getPath().toString().startsWith("article")) {
                    FSDataInputStream inputStream = fs.open(file.getPath());
                    br = new BufferedReader(new InputStreamReader(inputStream));
                    String line = null;
                    try {
                        while (null != (line = br.readLine())) {
                            Map<Integer, Double> libBayesMap = new HashMap<>();
                            String keyString = "";
                            // A line that is not JSON or lacks selectKey leaves keyString empty,
                            // so it gets no counts and is skipped, though its ordinal is still
                            // consumed below.
                            try {
                                JSONObject jsonObject = new JSONObject(line);
                                keyString = jsonObject.getString(selectKey);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            List<String> words = new ArrayList<>();
                            Tokenize.enTokenizeAndLowerCase(keyString,words);
                            for (String word : words) {
                                if (dictionary.containsKey(word)) {
                                    int wordIndex = dictionary.get(word);
                                    // Counts occurrences per dictionary index, so a word appearing
                                    // three times in the field gives 3.0 at its index.
                                    if (libBayesMap.containsKey(wordIndex)) {
                                        libBayesMap.put(wordIndex, libBayesMap.get(wordIndex) + 1.0);
                                    } else {
                                        libBayesMap.put(wordIndex, 1.0);
                                    }
                                }
                            }
                            if (!libBayesMap.keySet().isEmpty()) { //libBayesMap != {}
                                String libBayesLine = "";
                                // Builds a dense row over indices 1..dictionary.size(); a
                                // dictionary of size 4 with counts {2:1.0, 4:3.0} gives "0 1.0 0
                                // 3.0 " with a trailing space.
                                for (int j = 1; j <= dictionary.size(); j++) {
                                    if (libBayesMap.containsKey(j)) {
                                        libBayesLine = libBayesLine + libBayesMap.get(j) + " ";
                                    } else {
                                        libBayesLine = libBayesLine + "0 ";
                                    }
                                }
                                libBayes.add(libBayesLine);
                                libBayesIndexList.add(libBayesIndex);
                            }
                            // Incremented for every line read, whether it produced a row or not,
                            // so ordinals count lines across all files in listing order.
                            ++libBayesIndex;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A read error ends this file early; the ordinal moves on once, and the
                        // remaining lines of this file are not counted.
                        ++libBayesIndex;
                    }
                    br.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
