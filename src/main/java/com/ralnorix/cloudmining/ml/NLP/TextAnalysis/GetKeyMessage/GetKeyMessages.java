package com.ralnorix.cloudmining.ml.NLP.TextAnalysis.GetKeyMessage;

import com.hankcs.hanlp.HanLP;
import com.hankcs.hanlp.seg.common.Term;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//从文本中提取地点、人名和日期
public class GetKeyMessages {
	private static final Pattern DATE = Pattern.compile("\\d{4}\\s*年\\s*\\d{1,2}\\s*月(\\s*\\d{1,2}\\s*[日号])?|\\d{4}[-/.]\\d{1,2}[-/.]\\d{1,2}");
	private String text;

	public GetKeyMessages(String text){
		this.text = text;
	}

	//filePath只表明文本的来源
	public GetKeyMessages(String filePath, String text){
		this(text);
	}

	/**
	 * kind is "location" (place names), "personName" (person names) or "date" (dates written in
	 * the text). Places and names give an empty list when there are none; dates give null.
	 */
	public List<String> getKeyWord(String kind){
		List<String> words = new ArrayList<String>();
		if("date".equals(kind)){
			Matcher matcher = DATE.matcher(text);
			while(matcher.find()){
				words.add(matcher.group());
			}
			return words.isEmpty() ? null : words;
		}
		String nature = "location".equals(kind) ? "ns" : "nr";
		for(Term term : HanLP.newSegment().enablePlaceRecognize(true).enableNameRecognize(true).seg(text)){
			if(term.nature.startsWith(nature)){
				words.add(term.word);
			}
		}
		return words;
	}
}
