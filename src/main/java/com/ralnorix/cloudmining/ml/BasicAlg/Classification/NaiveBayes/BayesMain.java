/*
 * Builds or reloads a training set and runs the Bayes evaluation over test data. On first use a
 * Trainset is built from trainData and serialized to a file in the user's home directory. When
 * that file already exists it is deserialized instead and trainData is ignored. The stored model
 * therefore persists across runs until the file is removed.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Classification.NaiveBayes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BayesMain {
	
	  private static final String FILE_SEPARATOR = System.getProperty("file.separator");
	  /**
	   * The same path is used for both writing and reading, so the two helpers below must agree on
	   * it.
	   */
	  private static final String SERIALIZE_PATH = System.getProperty("user.home") + FILE_SEPARATOR + 
			  											"TrainsetObject.out";
	
	  /**@Doc 
	   * @param trainData 训练数据
	   * @param testData 测试数据
	   * @throws IOException
	   * @throws ClassNotFoundException 
	   */
	  public static void run(List<ArrayList<String>> trainData, List<ArrayList<String>> testData) 
		  throws IOException, ClassNotFoundException{
		    // 将训练数据写入对象
		    System.out.println(SERIALIZE_PATH);
		    if(trainData != null)
		    	System.out.println("  the size of trainData is : " +  trainData.size());
		    // testData must be non-null, because its size is read unconditionally.
		    System.out.println("  the size of testData is : " +  testData.size());
		    
		    Trainset trainset = null;
		    File file = new File(SERIALIZE_PATH);
		    // trainData may be null only when the file already exists; otherwise the Trainset
		    // constructor needs a non-empty list.
		    if(!file.exists()){
		      trainset = new Trainset(trainData);
		      serializeObject(trainset);
		    } else {
		      // The cast assumes the file holds a Trainset written by serializeObject with a
		      // matching serialVersionUID.
		      trainset = (Trainset)deserializeObject();
		    }
		    // 执行贝叶斯算法
		    BayesAlgorithm bayes = new BayesAlgorithm(trainset);
		    // Points learned during this run update only the in-memory Trainset; the file keeps
		    // the state from when it was written.
		    bayes.run(testData);
  }
  
  /**@Doc 将训练数据集对象序列化到本地存储
   * @param trainset
   * @throws IOException
   */
  public static void serializeObject(Trainset trainset) throws IOException{
    
    // Replaces any existing file at SERIALIZE_PATH with the new object.
    ObjectOutputStream out = new ObjectOutputStream (new FileOutputStream(SERIALIZE_PATH));
    out.writeObject(trainset);
    out.flush();
    out.close();
    System.out.println("========= serialize object successfully ========");
    
  }
  
  /**@Doc 反序列化trainset对象
   * @return
   * @throws IOException
   * @throws ClassNotFoundException
   */
  public static Object deserializeObject() throws IOException, ClassNotFoundException{
    
    ObjectInputStream in =   new  ObjectInputStream (new FileInputStream(SERIALIZE_PATH));  
    Object o = in.readObject();  
    in.close();  
    System.out.println("========= TrainSet objcet deserialize successfully =========");
    return o;

  
  }
}
