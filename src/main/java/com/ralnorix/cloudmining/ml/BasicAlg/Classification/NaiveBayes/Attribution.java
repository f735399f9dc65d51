/*
 * Counts, for one attribute column, how often each value occurs with each category, and keeps the
 * set of values seen. All counts live in one map keyed by value and category joined with an
 * underscore. The constructor fills it from [value, category] rows, and addAnPoint grows it as new
 * points are learned.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Classification.NaiveBayes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**@Doc
 * @ClassName: Attribution 
 * @Description: 属性类   
 */
public class Attribution implements Serializable {

	private static final long serialVersionUID = -2579468889023912835L;
	public String attrName = null;
	private Set<String> values = new HashSet<String>();

	// Key(attriValue_category):value:numOfPointContainskey
	private Map<String, Integer> matrix = new LinkedHashMap<String, Integer>();

	/**
	 * Each row must hold the attribute value at index 0 and the category at index 1; any further
	 * entries are ignored.
	 */
	public Attribution(String attrname, List<ArrayList<String>> data) {
		attrName = attrname;

		for(ArrayList<String> list : data) {

			String value = list.get(0);
			values.add(value);
			String category = list.get(1);
			createMatrix(value, category);
		}

	}

	public void createMatrix(String value, String category) {

		// A first sighting of a pair stores 1; later sightings add one to the stored count.
		String key = value + "_" + category;
		if(matrix.containsKey(key)) {
			matrix.put(key, matrix.get(key) + 1);
		} else {
			matrix.put(key, 1);
		}
	}

	public Set<String> getValueDomain() {
		return values;
	}

	public int getNumOfAttri(String value, String category) {

		String key = value + "_" + category;
		// Looking up a pair never seen stores a zero count for it, so reads also add keys to the
		// map.
		if(!matrix.containsKey(key)) {
			// 说明属性在训练集中从来没有出现过
			matrix.put(key, 0);
			return 0;
		} else {
			return matrix.get(value + "_" + category);
		}
	}

	public void addAnPoint(String value, String category) {

		String key = value + "_" + category;
		// Also widens the value domain, which feeds the smoothing denominator in prediction.
		values.add(value);

		if(!matrix.containsKey(key)) {
			matrix.put(key, 0);
		}
		matrix.put(key, matrix.get(key) + 1);

	}

}
