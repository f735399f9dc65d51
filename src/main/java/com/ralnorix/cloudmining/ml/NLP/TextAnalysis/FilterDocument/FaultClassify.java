/*
 * Wraps FaultProcess for two steps: TrainCategory writes one serialized vector per fault category
 * to storepath, and Classify loads that file to label documents. Classify reads its document
 * directories from Path_File's static getters, so those paths must be set before it is called.
 */
package com.ralnorix.cloudmining.ml.NLP.TextAnalysis.FilterDocument;

import com.ralnorix.cloudmining.ml.NLP.TextAnalysis.GetKeyMessage.Path_File;
import com.ralnorix.cloudmining.ml.NLP.TextAnalysis.GetKeyMessage.Traversal;

import java.io.IOException;
import java.util.List;

public class FaultClassify {
	private Path_File path_file;
	public FaultClassify(Path_File path_file){
		this.path_file = path_file;
	}
	public void TrainCategory(String WordEmbeddingPath,String Faultfilepath,String storepath) 
			throws IOException, ClassNotFoundException{
		FaultProcess faultProcess = new FaultProcess();
		faultProcess.StoreFault(WordEmbeddingPath, Faultfilepath, storepath);
	}
	
	/**
	 * The second parameter is the stored categories file, not the category table; structured rows
	 * come first in the returned list, followed by unstructured rows.
	 */
	public List<List<String>> Classify(String WordEmbeddingPath,String FaultCategoryPath) 
			throws IOException, ClassNotFoundException{


			FaultProcess faultProcess = new FaultProcess();
			Traversal content = new Traversal();
			List<List<String>> structureContent = content.getStructureContent(Path_File.getStructureFilePath());
			List<List<String>> UnstructureContent = content.getUnstructureContent(Path_File.getUnstructureFilePath());
			List<List<String>> structureresult = faultProcess.GetCategory(structureContent, FaultCategoryPath, WordEmbeddingPath);
	        List<List<String>> Unstructureresult = faultProcess.GetCategory(UnstructureContent, FaultCategoryPath, WordEmbeddingPath);
	        structureresult.addAll(Unstructureresult);
        return structureresult;
	}
}
