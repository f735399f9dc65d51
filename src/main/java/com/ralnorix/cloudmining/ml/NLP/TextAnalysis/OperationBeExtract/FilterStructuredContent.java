package com.ralnorix.cloudmining.ml.NLP.TextAnalysis.OperationBeExtract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a structured file: one record per non-empty line, fields separated by tabs in the order
 * date, location, personName and three text fields. Each row gets the same seven columns as
 * FilterUnstructuredContent; a missing field becomes "none".
 */
public class FilterStructuredContent {
	private String filePath;

	public FilterStructuredContent(String filePath){
		this.filePath = filePath;
	}

	//将表格中需要的内容加入集合中并返回
	public List filter(){
		List<List<String>> entries = new ArrayList<List<String>>();
		String fileName = new File(filePath).getName();
		for(String line : new ReadFile(filePath).readFileContent().split("\\r?\\n")){
			if(line.trim().isEmpty()){
				continue;
			}
			String[] fields = line.split("\t");
			List<String> entry = new ArrayList<String>();
			for(int i = 0; i < 6; i++){
				entry.add(i < fields.length ? fields[i] : "none");
			}
			entry.add(fileName);
			entries.add(entry);
		}
		return entries;
	}
}
