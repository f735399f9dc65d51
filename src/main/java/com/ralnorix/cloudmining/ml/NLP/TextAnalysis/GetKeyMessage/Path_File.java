/*
 * Holds path settings as static fields, so every caller in the same JVM reads and writes one
 * shared set of values. An entry point sets them once and later steps read them through the
 * getters. A field never set reads back as null, and each setter simply overwrites the previous
 * value.
 */
package com.ralnorix.cloudmining.ml.NLP.TextAnalysis.GetKeyMessage;

public class Path_File {
	/**
	 * Input root for the first classification pass; GetKeyMessageMain fills it from args[0].
	 */
	private static String allFilepath;
	private static String structureFileSavePath;
	/**
	 * Output location from args[2]; not to be confused with UnstructureFilePath, which holds
	 * args[3], the input of the second pass.
	 */
	private static String UnstructureFileSavePath;
	private static String UnstructureFilePath;
	private static String otherFileSavePath;
	private static String textFileSavePath;
	/**
	 * This field and the ones below are not set by GetKeyMessageMain, so they stay null until some
	 * other caller uses their setters.
	 */
	private static String structureFilePath;
	private static String UnstructureTextFilePath;
	private static String TxtFilePath;
	private static String WordEmbeddingPath;
	private static String FaultCategoryPath;
	private static String FaultCategoryStorePath;




	/**
	 * Parameter and field differ only in the case of the first letter, so this plain assignment
	 * writes the static field.
	 */
	public static void setWordEmbeddingPath(String wordEmbeddingPath) {
		WordEmbeddingPath = wordEmbeddingPath;
	}

	public static void setFaultCategoryPath(String faultCategoryPath) {
		FaultCategoryPath = faultCategoryPath;
	}

	public static void setFaultCategoryStorePath(String faultCategoryStorePath) {
		FaultCategoryStorePath = faultCategoryStorePath;
	}



	public static String getWordEmbeddingPath() {
		return WordEmbeddingPath;
	}

	public static String getFaultCategoryPath() {
		return FaultCategoryPath;
	}

	public static String getFaultCategoryStorePath() {
		return FaultCategoryStorePath;
	}

	public static void setAllFilepath(String path){
		allFilepath = path;
	}
	public static String getAllFilepath(){
		return allFilepath;
	}
	public static void setStructureFileSavePath(String path){
		structureFileSavePath = path;
	}
	public static String getStructureFileSavePath(){
		return structureFileSavePath;
	}
	public static void setUnstructureFileSavePath(String path){
		UnstructureFileSavePath = path;
	}
	public static String getUnstructureFileSavePath(){
		return UnstructureFileSavePath;
	}
	public static void setUnstructureFilePath(String path){
		UnstructureFilePath = path;
	}
	public static String getUnstructureFilePath(){
		return UnstructureFilePath;
	}


	public static void setOtherFileSavePath(String path){
		otherFileSavePath = path;
	}
	public static String getOtherFileSavePath(){
		return otherFileSavePath;
	}
	public static void setTextFileSavePath(String path){
		textFileSavePath = path;
	}
	public static String getTextFileSavePath(){
		return textFileSavePath;
	}
	public static void setStructureFilePath(String path){
		structureFilePath = path;
	}
	public static String getStructureFilePath(){
		return structureFilePath;
	}
	public static void setUnstructureTextFilePath(String path){
		UnstructureTextFilePath = path;
	}
	public static String getUnstructureTextFilePath(){
		return UnstructureTextFilePath;
	}

	public static void setTxtFilePath(String txtFilePath) {
		TxtFilePath = txtFilePath;
	}

	public static String getTxtFilePath() {
		return TxtFilePath;
	}

}
