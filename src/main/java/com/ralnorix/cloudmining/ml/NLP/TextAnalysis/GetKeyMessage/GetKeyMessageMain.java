/*
 * Command-line entry that takes six directory paths and records them in the static Path_File
 * holder. It then runs GetDirectory.classifyFile over the first three paths and
 * Unstructure_classifyFile over the last three, in that order, each on a fresh GetDirectory.
 */
package com.ralnorix.cloudmining.ml.NLP.TextAnalysis.GetKeyMessage;

import com.ralnorix.cloudmining.ml.NLP.TextAnalysis.OperationBeExtract.GetDirectory;

public class GetKeyMessageMain {
	public static void main(String []args){
		// With fewer than six arguments it prints the usage and exits with status 0; arguments
		// past the sixth are ignored.
		if (args.length < 6) {
			System.out.println(
					"usage[ AllFileDir | StructureSaveDir | UnStructureSaveDir | UnStructureDocDir | OtherSaveDir | TextSaveDir ]");
			System.exit(0);
		}
		Path_File path_File = new Path_File();
		Path_File.setAllFilepath(args[0]);
		Path_File.setStructureFileSavePath(args[1]);
		Path_File.setUnstructureFileSavePath(args[2]);
		Path_File.setUnstructureFilePath(args[3]);
		Path_File.setOtherFileSavePath(args[4]);
		Path_File.setTextFileSavePath(args[5]);
		//all FileContent 	stored in categories database
		GetDirectory getDirectory = new GetDirectory();
		getDirectory.classifyFile(Path_File.getAllFilepath(),Path_File.getStructureFileSavePath(),Path_File.getUnstructureFileSavePath());
		//classify the unstructured content
		GetDirectory unstructureDirectory = new GetDirectory();
		unstructureDirectory.Unstructure_classifyFile(Path_File.getUnstructureFilePath(), Path_File.getOtherFileSavePath(),Path_File.getTextFileSavePath());
	}


}
