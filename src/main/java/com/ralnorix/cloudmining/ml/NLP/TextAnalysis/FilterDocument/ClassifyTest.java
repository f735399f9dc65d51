/*
 * Command-line entry that takes five paths and trains the fault categories model from a category
 * table and a word-vector file. It then classifies the structured and unstructured documents and
 * prints each result row. The paths are stored through Path_File's static setters before any step
 * reads them.
 */
package com.ralnorix.cloudmining.ml.NLP.TextAnalysis.FilterDocument;

import com.ralnorix.cloudmining.ml.NLP.TextAnalysis.GetKeyMessage.Path_File;

import java.io.IOException;
import java.util.List;

/**
 * @ClassName:  ClassifyTest   
 * @Description:文档分类
 */
public class ClassifyTest {

	/**
	 * @throws ClassNotFoundException 
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException, ClassNotFoundException {
		// With fewer than five arguments it prints the expected argument order and exits with
		// status 0.
		if (args.length < 5) {
			System.out.println(
					"usage[ FaultCategoriesModel | FaultCategoriesTable | WordsVerctorModel  | UnStructureDocDir | StructureDocDir ]");
			System.exit(0);
		}
		Path_File path_file = new Path_File();
		FaultClassify faultClassify = new FaultClassify(path_file);
		Path_File.setFaultCategoryStorePath(args[0]);
		Path_File.setFaultCategoryPath(args[1]);
		Path_File.setWordEmbeddingPath(args[2]);
		Path_File.setUnstructureFilePath(args[3]);
		Path_File.setStructureFilePath(args[4]);
		// The categories model is built from the fault table before documents are classified.
		faultClassify.TrainCategory(Path_File.getWordEmbeddingPath(), Path_File.getFaultCategoryPath(), Path_File.getFaultCategoryStorePath());
		List<List<String>> result = faultClassify.Classify(Path_File.getWordEmbeddingPath(), Path_File.getFaultCategoryStorePath());
		for (List<String> list : result) {
			System.out.println(list);
		}
	}

}
