/*
 * Turns a directory of JSON-lines files into class-balanced libSVM training strings and later
 * saves trained models and the dictionary beside the data. resolveTrainDataSet first counts words
 * across all files to build the dictionary. It then reads the files again, turning each line into
 * "type index:count ..." grouped by the line's "type" field, and resamples every group toward a
 * shared size. saveModel2Hdfs writes the serialized model strings and the dictionary under
 * timestamped names and sets the two paths SVMPredictDocument needs; their getters return null
 * before that call.
 */
package com.ralnorix.cloudmining.ml.NLP.Classification.SVM;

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
import org.json.JSONObject;

/**
 * @Title 处理需要进行训练的原始语料文件，以及处理需要训练的输出结果
 */
public class SVMTrainDocument {

	private Map<String, Integer> dictionary;
	/**
	 * One inner list per class, after balancing, in the iteration order of the type keys.
	 */
	private List<List<String>> libSVM;//可以用于基于libSVM的训练
	private Configuration conf;
	private FileSystem fs;
	private String dataPath;
	private String selectKey;
	private String modelFilePath;
	private String dictionaryFilePath;

	/**
	 * @Title 处理原始语料文件，转化成libSVM格式，格式为：Classification Index:Value Index:Value
	 * @param path
	 *            待训练原始语料文件所在的hdfs路径
	 * @param key
	 *            需要处理的语料文件每行都是json，这里标记每行json的哪个值需要保存
	 */
	public SVMTrainDocument(String path, String key) {
		this.dataPath = path;
		this.selectKey = key;
		this.modelFilePath = null;
		this.dictionaryFilePath = null;
		this.dictionary = new HashMap<String, Integer>();
		this.libSVM = new ArrayList<List<String>>();
		this.conf = new Configuration();

		try {
			// The same file system serves reading the data and writing the model and dictionary
			// files under dataPath.
			this.fs = FileSystem.get(URI.create(dataPath), conf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getDictionarySize() {
		return this.dictionary.keySet().size();
	}

	/**
	 * @Title 处理完语料文件后，从该类中获取可以用于训练的libSVM数据，格式为
	 *        <Classification Index:Value Index:Value>
	 * @return 返回是已经处理好的，为了防止数据偏差性，对每类数据进行了重新的采样
	 */
	public List<List<String>> getLibSVM() {
		return this.libSVM;
	}

	/**
	 * @Title 对指定的待训练语料文件，进行处理
	 */
	public void resolveTrainDataSet() {
		// The dictionary must exist before generateLibSVM, which keeps only words found in it.
		this.generateDictionary();
		this.generateLibSVM();
	}

	/**
	 * @Title 处理的第一步，也是对原始的语料数据进行第一步的处理，将语料中的每个单词进行分词，统计每个单词出现的频率， 将出现频率很低的词直接抛弃
	 */
	private void generateDictionary() {
		BufferedReader br = null;
		Map<String, Integer> wordsCountMap = new HashMap<String, Integer>();// 存储每一个单词出现的次数

		try {
			FileStatus[] fileList = fs.listStatus(new Path(this.dataPath));
			for (FileStatus file : fileList) {
				if (file.isDirectory()) {
					continue;
				} else {
					FSDataInputStream inputStream = fs.open(file.getPath());
					br = new BufferedReader(new InputStreamReader(inputStream));

					String line = null;
					// The try wraps the whole loop, so a line that fails JSON parsing or lacks the
					// key stops counting for the rest of that file.
					try {
						while (null != (line = br.readLine())) {
							JSONObject jsonObject = new JSONObject(line);
							String keyString = jsonObject.getString(this.selectKey);
							List<String> words = new ArrayList<String>();
							Tokenize.enTokenizeAndLowerCase(keyString, words);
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

			// 将出现次数少的词直接抛弃
			int wordIndex = 1;// 由于libSVM的格式问题，去除第0项，所有的索引都往后移动一位
			// Only words seen at least five times across all files are kept, numbered 1, 2, ... in
			// HashMap iteration order, so the numbering is tied to this run and must be saved with
			// the models.
			for (String word : wordsCountMap.keySet()) {
				if (wordsCountMap.get(word) > 4)
					dictionary.put(word, wordIndex++);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title 处理第二步，根据字典，将原始文本变成libSVM格式
	 */
	private void generateLibSVM() {
		Map<Integer, List<String>> noBalanceLibSVMMap = // 存储每一类的数据
				new HashMap<Integer, List<String>>();
		BufferedReader br = null;

		try {
			FileStatus[] fileList = fs.listStatus(new Path(this.dataPath));
			for (FileStatus file : fileList) {
				if (file.isDirectory()) {
					continue;
				} else {
					FSDataInputStream inputStream = fs.open(file.getPath());
					br = new BufferedReader(new InputStreamReader(inputStream));

					String line = null;
					try {
						while (null != (line = br.readLine())) {
							// Each line becomes a map from dictionary index to the number of times
							// that word occurs in the line.
							Map<Integer, Double> libSVMMap = new HashMap<Integer, Double>();
							// 将每一个分词标记出在该文本中出现的次数
							String keyString = "";
							JSONObject jsonObject = null;
							// If parsing fails, jsonObject can stay null; should the line still
							// yield dictionary words, the getInt call below then fails and the
							// inner catch skips that line.
							try {
								jsonObject = new JSONObject(line);
								keyString = jsonObject.getString(this.selectKey);
							} catch (Exception e) {
								e.printStackTrace();
							}

							List<String> words = new ArrayList<String>();

							Tokenize.enTokenizeAndLowerCase(keyString, words);
							for (String word : words) {
								if (this.dictionary.containsKey(word)) {
									int wordIndex = dictionary.get(word);
									if (libSVMMap.containsKey(wordIndex)) {
										libSVMMap.put(wordIndex, libSVMMap.get(wordIndex) + 1);
									} else {
										libSVMMap.put(wordIndex, 1.0);
									}
								} else {
									continue;
								}
							}

							// 如果一行的数据中没有字典中的单词，那么抛弃该行数据
							if (libSVMMap.keySet().isEmpty()) {
								continue;
							} else {
								try {
									List<Integer> wordIndexList = new ArrayList<Integer>();
									wordIndexList.addAll(libSVMMap.keySet());
									this.sortIndexList(wordIndexList);
									// The class label is the line's integer "type" field; a line
									// without it is printed and skipped. Example: type 2 with
									// counts {9:1.0, 4:3.0} becomes "2 4:3.0 9:1.0".
									int type = jsonObject.getInt("type");
									String libSVMLine = type + " ";
									for (int index : wordIndexList) {
										libSVMLine += index + ":" + libSVMMap.get(index)
												+ " ";
									}

									if (noBalanceLibSVMMap.containsKey(type)) {
										List<String> oneTypeLibSVM = noBalanceLibSVMMap
												.get(type);
										oneTypeLibSVM.add(libSVMLine.trim());
										noBalanceLibSVMMap.put(type, oneTypeLibSVM);
									} else {
										List<String> oneTypeLibSVM = new ArrayList<String>();
										oneTypeLibSVM.add(libSVMLine.trim());
										noBalanceLibSVMMap.put(type, oneTypeLibSVM);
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

			List<List<String>> noBalanceLibSVMList = new ArrayList<List<String>>();
			// The list order follows the map's key iteration, which fixes each class's position in
			// libSVM and so the class numbers used at prediction.
			for (int type : noBalanceLibSVMMap.keySet()) {
				noBalanceLibSVMList.add(noBalanceLibSVMMap.get(type));
			}

			// 从将每类数据按照均衡的数据，来构造处理后的libSVM数据
			this.balanceLibSVM(noBalanceLibSVMList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title 由于语料的的每个分类都有很大的差异，处理的时候需要控制各个类的大小
	 * @param noBalanceLibSVM
	 *            处理后没有考虑均衡化的原始libSVM格式的数据 这里均衡化指的是每个分类的原始数据大小不一样多，所以考虑到分类模型的精度和过拟合问题需要进行均衡化
	 */
	private void balanceLibSVM(List<List<String>> noBalanceLibSVM) {
		int averageSize = 0;
		List<Integer> originalSize = new ArrayList<Integer>();
		List<Integer> balanceSize = new ArrayList<Integer>();// 每一类实际所能取的样本值

		// 计算一个平均值，让每一类差不多在这个平均值上下浮动
		for (int i = 0; i < noBalanceLibSVM.size(); i++) {
			originalSize.add(noBalanceLibSVM.get(i).size());
			averageSize += noBalanceLibSVM.get(i).size();
		}
		averageSize /= noBalanceLibSVM.size();
		// Targets come from the integer average of class sizes: classes at or below it are raised
		// to it, larger ones capped at average + 50. Sizes 10, 200, 60 sum to 270, average 90,
		// targets 90, 140, 90.
		for (int oneTypeOriginalSize : originalSize) {
			if (oneTypeOriginalSize <= averageSize) {
				balanceSize.add(averageSize);
			} else {
				balanceSize.add(Math.min(averageSize + 50, oneTypeOriginalSize));
			}
		}

		// 将每个分类控制成均衡
		Random random = new Random();
		for (int i = 0; i < noBalanceLibSVM.size(); i++) { // 遍历所有的分类，每一类的数据为 noBalanceLibSVM.get(i)
			List<String> oneTypeNoBalanceLibSVM = noBalanceLibSVM.get(i);// 当前类的数据
			List<String> oneTypeBalanceLibSVM = new ArrayList<String>();// 当前类数据均衡化后的数据
			int min = 0;
			int max = oneTypeNoBalanceLibSVM.size();

			// A class at least as large as its target gets that many distinct random lines; a
			// smaller class keeps all its lines and is topped up with random repeats.
			if (oneTypeNoBalanceLibSVM.size() >= balanceSize.get(i)) {
				List<Integer> listIndex = new ArrayList<Integer>();
				while (listIndex.size() != balanceSize.get(i)) {
					// With min 0, nextInt(max) is already below max + 1, so the modulus changes
					// nothing and index ranges over 0..max-1.
					int index = random.nextInt(max) % (max - min + 1) + min;
					if (!listIndex.contains(index))
						listIndex.add(index);
				}

				for (int indexTemp : listIndex) {
					oneTypeBalanceLibSVM.add(oneTypeNoBalanceLibSVM.get(indexTemp));
				}
			} else {
				for (int j = 0; j < oneTypeNoBalanceLibSVM.size(); j++) {
					oneTypeBalanceLibSVM.add(oneTypeNoBalanceLibSVM.get(j));
				}

				// For a class of 10 lines with target 90, this appends 80 randomly chosen repeats.
				while (oneTypeBalanceLibSVM.size() != balanceSize.get(i)) {
					int index = random.nextInt(max) % (max - min + 1) + min;
					oneTypeBalanceLibSVM.add(oneTypeNoBalanceLibSVM.get(index));
				}
			}
			this.libSVM.add(oneTypeBalanceLibSVM);
		}
	}

	/**
	 * @param saveModelList
	 *            多个分类模型
	 */
	public void saveModel2Hdfs(List<List<SVMSaveModel>> saveModelList) {
		this.saveSparkTextSVMModel(saveModelList);
		this.saveDictionary();
	}

	public String getModelFilePath() {
		return this.modelFilePath;
	}

	public String getDictionaryFilePath() {
		return this.dictionaryFilePath;
	}

	/**
	 * @param saveModelList
	 *            模型对象的有序数组，注意保存的时候需要是有序的
	 */
	private void saveSparkTextSVMModel(List<List<SVMSaveModel>> saveModelList) {
		// The name ends with the current time in milliseconds; if that path already exists nothing
		// is written, yet modelFilePath still points to it.
		this.modelFilePath = this.dataPath + "/model-" + generateHdfsPath();
		List<List<String>> strSaveModelList = new ArrayList<List<String>>();
		for (List<SVMSaveModel> modelList : saveModelList) {
			List<String> strModelList = new ArrayList<String>();
			for (SVMSaveModel model : modelList) {
				strModelList.add(model.toString());
			}
			strSaveModelList.add(strModelList);
		}
		
		try {
			Path findData = new Path(this.modelFilePath);
			boolean isDataExists = fs.exists(findData);
			if (!isDataExists) {
				FSDataOutputStream hdfsOutStream = fs.create(findData);
				ObjectOutputStream modelWriter = new ObjectOutputStream(
						hdfsOutStream);
				// Written as a List<List<String>> built only from ArrayList and String, what
				// SVMPredictDocument's restricted reader accepts; the inner lists must follow the
				// pairwise layout its voting assumes.
				modelWriter.writeObject(strSaveModelList);
				modelWriter.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title 保存字典，用于后期预测的时候使用
	 */
	private void saveDictionary() {
		this.dictionaryFilePath = this.dataPath + "/dictionary-" + generateHdfsPath();
		try {
			Path findData = new Path(this.dictionaryFilePath);
			boolean isDataExists = fs.exists(findData);
			if (!isDataExists) {
				FSDataOutputStream hdfsOutStream = fs.create(findData);
				for (String word : this.dictionary.keySet()) {
					// One "word<TAB>index" line per entry, the format
					// SVMPredictDocument.generateDictionary reads back.
					hdfsOutStream.writeBytes(word + "\t" + this.dictionary.get(word) + "\n");
				}
				hdfsOutStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param indexList
	 *            需要排序的分词索引
	 */
	private void sortIndexList(List<Integer> indexList) {
		int j = 0;
		for (int p = 1; p < indexList.size(); p++) {
			int index = indexList.get(p);
			for (j = p; j > 0 && index < indexList.get(j - 1); j--) {
				indexList.set(j, indexList.get(j - 1));
			}
			indexList.set(j, index);
		}
	}

	/**
	 * @Title 该方法仅用于生成文件存储的hdfs路径
	 */
	private static synchronized String generateHdfsPath() {
		// Returns the current time in milliseconds as text; synchronized on the class, though
		// calls within the same millisecond still get the same value.
		long time = System.currentTimeMillis();
		return time + "";
	}
}
