/*
 * Loads what SVMTrainDocument saved and turns new JSON-lines text into sparse "index:count"
 * strings for prediction. The saved data is a tab-separated word-to-index dictionary and a
 * serialized nested list of model strings. resolveTrainResult runs the three loaders in order, and
 * the dictionary must be filled before generateLibSVM, which looks each token up in it. Results
 * stay in instance lists read through the getters, with libSVMIndexList giving, for each produced
 * string, the position of its source line among all lines read. Errors are printed and swallowed,
 * so a failed step leaves its collection empty or partly filled.
 */
package com.ralnorix.cloudmining.ml.NLP.Classification.SVM;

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
import org.apache.spark.mllib.classification.SVMModel;
import org.json.JSONObject;

/**
 * @Title 该类为处理保存已训练好的模型，如果已经训练好了多分类的模型，那么该类负责从保存的模型中读取模型
 */
public class SVMPredictDocument {

	private Configuration conf;
	private FileSystem fs;
	private String dataPath;
	private String selectKey;
	private String modelFilePath;
	private String dictionaryFilePath;
	/**
	 * Word to feature index, numbered from 1 as the training side writes it.
	 */
	private Map<String, Integer> dictionary;
	/**
	 * One space-separated "index:count" string per input line that held at least one dictionary
	 * word; parallel to libSVMIndexList, entry by entry.
	 */
	private List<String> libSVM;
	private List<Integer> libSVMIndexList;
	/**
	 * Outer position i holds the pairwise models of class i against classes i+1, i+2, ..., the
	 * layout the voting in SparkTextSVMPredict relies on.
	 */
	private List<List<SVMModel>> svmModelList;

	/**
	 * @Title 读取已训练好的模型和词典，并处理待预测的文本
	 * @param hdfsModelPath
	 *            该项目的模型存储hdfs上的路径
	 * @param hdfsDictionaryPath
	 *            该项目的词典存储的Hdfs的路径
	 * @param hdfsDataPath
	 *            待预测的文件路径
	 * @param key
	 *            选择json的哪个属性值
	 */
	public SVMPredictDocument(String hdfsModelPath, String hdfsDictionaryPath, String hdfsDataPath, String key) {
		this.dataPath = hdfsDataPath;
		this.selectKey = key;
		this.modelFilePath = hdfsModelPath;
		this.dictionaryFilePath = hdfsDictionaryPath;
		this.dictionary = new HashMap<String, Integer>();
		this.libSVM = new ArrayList<String>();
		this.libSVMIndexList = new ArrayList<Integer>();
		this.svmModelList = new ArrayList<List<SVMModel>>();
		this.conf = new Configuration();

		try {
			// The file system is chosen from the data path's URI and is also used for the model
			// and dictionary paths, so all three must live on the same file system.
			this.fs = FileSystem.get(URI.create(dataPath), conf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title 处理保存的模型的方法入口
	 */
	public void resolveTrainResult() {
		// generateDictionary has to run before generateLibSVM, otherwise every line would find no
		// known words and be dropped.
		this.generateDictionary();
		this.generateModelList();
		this.generateLibSVM();
	}

	public List<List<SVMModel>> getModelList() {
		return svmModelList;
	}

	/**
	 * @Title 需要进行预测文本最终存储的位置
	 */
	public List<String> getLibSVM() {
		return libSVM;
	}

	/**
	 * 
	 *         需要进行预测文本的每个文件的预测结果存储的是那条数据的索引
	 */
	public List<Integer> getLibSVMIndex() {
		return libSVMIndexList;
	}

	/**
	 * @Title 获取最终处理后的词典的大小，用于后期处理
	 */
	public int getDictionarySize() {
		return dictionary.size();
	}

	public Map<String, Integer> getDictionary() {
		return this.dictionary;
	}

	/**
	 * @Title 将保存的词典从hdfs读取出来
	 */
	private void generateDictionary() {
		BufferedReader br = null;
		Path path = new Path(this.dictionaryFilePath);

		try {
			if (fs.exists(path)) {
				FSDataInputStream inputStream = fs.open(path);
				br = new BufferedReader(new InputStreamReader(inputStream));

				String line = "";
				while ((line = br.readLine()) != null) {
					// Each line is "word<TAB>index", the format saveDictionary in SVMTrainDocument
					// writes.
					String[] arrDictionary = line.split("\t");
					dictionary.put(arrDictionary[0], Integer.parseInt(arrDictionary[1]));
				}
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title 从hdfs中读取已经训练好的模型，并且转成SVMModel格式
	 */
	private void generateModelList() {
		Path path = new Path(this.modelFilePath);
		try {
			FSDataInputStream fsDataInputStream = new FSDataInputStream(fs.open(path));
			// Deserialization is limited to ArrayList and String, the only classes in the
			// List<List<String>> that saveSparkTextSVMModel writes; any other class in the stream
			// raises InvalidClassException, which the catch below prints, leaving the model list
			// empty.
			ObjectInputStream modelReader = new ObjectInputStream(fsDataInputStream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!ArrayList.class.getName().equals(name) && !String.class.getName().equals(name)) {
						throw new InvalidClassException(name, "unexpected class in model file");
					}
					return super.resolveClass(desc);
				}
			};
			@SuppressWarnings("unchecked")
			List<List<String>> strSaveModelList = (List<List<String>>) modelReader.readObject();
			modelReader.close();

			for (List<String> strModelList : strSaveModelList) {
				List<SVMModel> modelList = new ArrayList<SVMModel>();
				for (String strModel : strModelList) {
					// SVMSaveModel parses each string back into weights and intercept; the class
					// numbers, sizes and accuracy stored with it are not kept here.
					modelList.add(new SVMSaveModel(strModel).getSVMModel());
				}
				svmModelList.add(modelList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title 为需要预测的文本处理成libSVM格式的字符串
	 */
	private void generateLibSVM() {
		BufferedReader br = null;
		int libSVMIndex = 0;//记录需要预测文本的索引

		try {
			FileStatus[] fileList = fs.listStatus(new Path(this.dataPath));
			for (FileStatus file : fileList) {
				// Directories are skipped unless their full path string starts with "article";
				// every other entry is opened and read line by line.
				if (file.isDirectory() && !file.getPath().toString().startsWith("article")) {
				} else {
					FSDataInputStream inputStream = fs.open(file.getPath());
					br = new BufferedReader(new InputStreamReader(inputStream));

					String line = null;
					try {
						while (null != (line = br.readLine())) {
							Map<Integer, Double> libSVMMap = new HashMap<Integer, Double>();
							// 将每一个分词标记出在该文本中出现的次数
							String keyString = "";
							// A line that is not JSON or lacks the key is printed and still goes
							// on to tokenizing with keyString left empty.
							try {
								JSONObject jsonObject = new JSONObject(line);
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
										// Counts repeats of each known word: for "a b a" with a→3
										// and b→7 the map becomes {3:2.0, 7:1.0}, rendered after
										// sorting as "3:2.0 7:1.0".
										libSVMMap.put(wordIndex, libSVMMap.get(wordIndex) + 1);
									} else {
										libSVMMap.put(wordIndex, 1.0);
									}
								} else {
									continue;
								}
							}

							// 如果一行的数据中没有字典中的单词，那么抛弃该行数据
							if (!libSVMMap.keySet().isEmpty()) {
								List<Integer> wordIndexList = new ArrayList<Integer>();
								wordIndexList.addAll(libSVMMap.keySet());
								// Indices are put in ascending order because the string is later
								// parsed straight into Vectors.sparse by position.
								sortIndexList(wordIndexList);
								String libSVMLine = "";
								for (int index : wordIndexList) {
									libSVMLine += index + ":" + libSVMMap.get(index)
											+ " ";
								}
								this.libSVM.add(libSVMLine.trim());
								this.libSVMIndexList.add(libSVMIndex);

							}

							// Counted for every line, kept or dropped, so the stored index is the
							// line's position across all files in listing order.
							libSVMIndex++;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A read error ends this file's loop; the counter still advances once
						// before the next file is opened.
						libSVMIndex++;
					}
					br.close();
				}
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
		// In-place ascending insertion sort; [7, 3, 5] becomes [3, 5, 7].
		int j = 0;
		for (int p = 1; p < indexList.size(); p++) {
			int index = indexList.get(p);
			for (j = p; j > 0 && index < indexList.get(j - 1); j--) {
				indexList.set(j, indexList.get(j - 1));
			}
			indexList.set(j, index);
		}
	}
}
