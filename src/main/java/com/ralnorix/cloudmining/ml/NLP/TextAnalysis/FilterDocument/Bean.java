package com.ralnorix.cloudmining.ml.NLP.TextAnalysis.FilterDocument;

import java.io.Serializable;

/**
 * 根据应用场景自定义的实体类需要实现Serializable类，否则进行对象的序列化处理过程中会抛出java.io.NonSerializableException
 * @ClassName:  Bean   
 * @Description:自定义实体类需要实现Serializable类，否则进行对象的序列化处理过程中会抛出java.io.NonSerializableException
 */
public class Bean implements Serializable{

	/**
	 * Keep this fixed so category files already written by StoreFault still load after the class
	 * changes.
	 */
	private static final long serialVersionUID = 2062198054802140588L;
	private int id;
	private String name;
	private double[] doubles;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double[] getDoubles() {
		return doubles;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDoubles(double[] doubles) {
		this.doubles = doubles;
	}

	public void setName(String name) {
		this.name = name;
	}

}
