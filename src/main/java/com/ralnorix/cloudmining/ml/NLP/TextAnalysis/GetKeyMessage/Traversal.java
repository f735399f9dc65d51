/*
 * Gathers table rows from files: each input path is walked depth first, and every file under it is
 * turned into rows by FilterStructuredContent or FilterUnstructuredContent, depending on which
 * method pair is called. The JavaRDD overloads do the walk inside Spark tasks, one path per
 * element, and concatenate the per-path lists into one list on the driver. The String overloads
 * walk locally and also keep the result in a static field.
 */
package com.ralnorix.cloudmining.ml.NLP.TextAnalysis.GetKeyMessage;

import com.ralnorix.cloudmining.ml.NLP.TextAnalysis.OperationBeExtract.FilterStructuredContent;
import com.ralnorix.cloudmining.ml.NLP.TextAnalysis.OperationBeExtract.FilterUnstructuredContent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.api.java.function.Function2;

/**
 * Serializable because the anonymous Spark functions call instance methods and so capture this
 * Traversal, which Spark must ship to executors along with them.
 */
public class Traversal implements Serializable {
	/**
	 * Written only by the String overloads; each call replaces the previous list.
	 */
	static List<List<String>> structureContent;
	static List<List<String>> UnstructureContent;
	/**
	 * Elements of pathRdd must be String paths, since the map function takes a String; an empty
	 * RDD makes reduce throw because there is nothing to combine.
	 */
	public  List<List<String>> getStructureContent(JavaRDD pathRdd) {
		JavaRDD<List<List<String>>> recordRdd =(JavaRDD<List<List<String>>>) pathRdd.map(new Function<String,List<List<String>>>() {
			@Override
			public List<List<String>> call(String filePath) throws  Exception {
				File f = new File(filePath);
				return traversalFiles(f);
			}
		});
		List<List<String>> result =  recordRdd.reduce(new Function2<List<List<String>>, List<List<String>>, List<List<String>> >() {  //reduce相当于迭代，这里通过不断迭代来实现list合并
			@Override
			public List<List<String>> call(List<List<String>> firstRecSet, List<List<String>> secondRecSet) throws Exception {
				// Merging into the first list is enough because each list is a new ArrayList from
				// one walk; two paths giving 2 and 3 rows end as one list of 5.
				firstRecSet.addAll(secondRecSet);
				return firstRecSet;
			}
		});
		return result;
	}



	public  List<List<String>> getUnstructureContent(JavaRDD pathRdd) {// a file path is one element
		JavaRDD<List<List<String>>> recordRdd =(JavaRDD<List<List<String>>>) pathRdd.map(new Function<String,List<List<String>>>() {
			@Override
			public List<List<String>> call(String filePath) throws  Exception {
				File f = new File(filePath);
				return unstructureTraversalFiles(f);
			}
		});
		List<List<String>> result =  recordRdd.reduce(new Function2<List<List<String>>, List<List<String>>, List<List<String>> >() {  //reduce相当于迭代，这里通过不断迭代来实现list合并
			@Override
			public List<List<String>> call(List<List<String>> firstRecSet, List<List<String>> secondRecSet) throws Exception {
				firstRecSet.addAll(secondRecSet);
				return firstRecSet;
			}
		});
		return result;
	}

	//structured
	private List traversalFiles(File file){
		List<List<String>> entries = new ArrayList<List<String>>();
		if(file.isFile()){//a single file is filtered directly
			entries.addAll(new FilterStructuredContent(file.getAbsolutePath()).filter());
			return entries;
		}
		File[] files = file.listFiles();
		for(File f:files){
			if(f.isDirectory()){
				entries.addAll(traversalFiles(f));
			}
			if(f.isFile()){
				entries.addAll(new FilterStructuredContent(f.getAbsolutePath()).filter());//利用f.getAbsolutePath 获取绝对路径
			}
		}
		return entries;
	}
	/**
	 * Same walk as traversalFiles, but FilterUnstructuredContent yields exactly one row per file,
	 * so a directory holding a.txt and sub/b.txt gives two rows.
	 */
	private List unstructureTraversalFiles(File file){
		List<List<String>> entries = new ArrayList<List<String>>();
		if(file.isFile()){//a single file is filtered directly
			entries.addAll(new FilterUnstructuredContent(file.getAbsolutePath()).filter());
			return entries;
		}
		File[] files = file.listFiles();
		for(File f:files){
			if(f.isDirectory()){
				entries.addAll(unstructureTraversalFiles(f));
			}
			if(f.isFile()){
				entries.addAll(new FilterUnstructuredContent(f.getAbsolutePath()).filter());//利用f.getAbsolutePath 获取绝对路径
			}
		}
		return entries;
	}
	public List<List<String>> getStructureContent(String path) {
		File file = new File(path);
		structureContent =  traversalFiles(file);
		return structureContent;
	}
	public List<List<String>> getUnstructureContent(String path) {
		File file = new File(path);
		UnstructureContent =  unstructureTraversalFiles(file);
		return UnstructureContent;
	}
}
