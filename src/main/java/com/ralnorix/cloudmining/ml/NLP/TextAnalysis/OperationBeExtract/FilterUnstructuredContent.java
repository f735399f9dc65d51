/*
 * Builds one seven-column row per text file: event date, location, person name, three summary
 * chunks and the bare file name. The constructor reads the file, asks HanLP for ten key sentences
 * and groups them into chunks of three, three and four. getEntry then adds keywords from
 * GetKeyMessages, using "none" when a lookup finds nothing.
 */
package com.ralnorix.cloudmining.ml.NLP.TextAnalysis.OperationBeExtract;

import com.hankcs.hanlp.HanLP;
import com.ralnorix.cloudmining.ml.NLP.TextAnalysis.GetKeyMessage.GetKeyMessages;

import java.util.ArrayList;
import java.util.List;

public class FilterUnstructuredContent {
	private String filePath;
	private String fileName;
	private List<String> sentenceList;
	private String summary1;
	private String summary2;
	private String summary3;
	public FilterUnstructuredContent(String filePath){
		this.filePath = filePath;
		try {
			ReadFile readFile = new ReadFile(filePath);
			String content = readFile.readFileContent();
			sentenceList = HanLP.extractSummary(content, 10);
			// Reads indices 0 to 9, so a text with fewer than ten summary sentences throws here;
			// the catch prints it, and the summaries not yet assigned stay null.
			summary1 = sentenceList.get(0)+sentenceList.get(1)+sentenceList.get(2);
			summary2 = sentenceList.get(3)+sentenceList.get(4)+sentenceList.get(5);
			summary3 = sentenceList.get(6)+sentenceList.get(7)+sentenceList.get(8)+sentenceList.get(9);

			} catch (Exception e) {
			e.printStackTrace();
		}

		// Paths separated by backslashes or forward slashes both reduce to the bare name.
		String [] filePathPar = filePath.split("[\\\\/]");
		//获取原始文件名
		fileName = filePathPar[filePathPar.length-1];
	}
	//将表格中需要的内容加入集合中并返回
	public List filter(){
		List<List<String>> entries = new ArrayList<List<String>>();
		entries.add(getEntry());
		return entries;
	}
	private List getEntry() {
		GetKeyMessages getKeyMessages = new GetKeyMessages(fileName);
		List<String> locations = getKeyMessages.getKeyWord("location");

		// All location keywords are joined with no separator, so ["A", "B"] becomes "AB"; only the
		// first person name is kept.
		String location="";
		if(locations.size()==0){
			location = "none";
		}else{
			for(String  part: locations){
				location += part;
			}
		}
		List<String> personNames = getKeyMessages.getKeyWord("personName");
		String personName="";
		if(personNames.size()==0){
			personName = "none";
		}else{
			personName = personNames.get(0);
		}
		List<String> entry = new ArrayList<String>();
		try {
			// The date is added first, so if getDate throws, the catch leaves the row empty.
			entry.add(getDate());
			entry.add(location);
			entry.add(personName);
			entry.add(summary1);
			entry.add(summary2);
			entry.add(summary3);
			entry.add(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entry;
	}
//获取时间时先从文件名中获取，如果找不到再从文件内容中找一次，如果还找不到，那就赋值none

	private String getDate() {	// 获取事件发生的时间并返回
		String date = "";
		// First tries the bare file name; only a null result triggers the second lookup over the
		// file text, which is read again from disk.
		List<String> dates = new GetKeyMessages(filePath,fileName).getKeyWord("date");
		if(dates!=null){
			date = dates.get(0);
		}else{
			dates = new GetKeyMessages(filePath,new ReadFile(filePath).readFileContent()).getKeyWord("date");
			if(dates!=null){
				date = dates.get(0);

			}else{
				date="none";
			}
		}
		return date;
	}

}
