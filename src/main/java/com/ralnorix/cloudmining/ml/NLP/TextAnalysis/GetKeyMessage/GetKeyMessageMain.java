package com.ralnorix.cloudmining.ml.NLP.TextAnalysis.GetKeyMessage;

import com.ralnorix.cloudmining.ml.NLP.TextAnalysis.OperationBeExtract.GetDirectory;

public class GetKeyMessageMain {
	public static void main(String []args){
		Path_File path_File = new Path_File();
		//all FileContent 	stored in categories database
		GetDirectory getDirectory = new GetDirectory();
		// Every path is read from Path_File statics, which nothing here sets. They must be set
		// before main runs, or null paths are passed on.
		getDirectory.classifyFile(Path_File.getAllFilepath(),Path_File.getStructureFileSavePath(),Path_File.getUnstructureFileSavePath());
		//classify the unstructured content
		GetDirectory unstructureDirectory = new GetDirectory();
		unstructureDirectory.Unstructure_classifyFile(Path_File.getUnstructureFilePath(), Path_File.getotherFileSavePath(),Path_File.gettextFileSavePath());
	}


}
