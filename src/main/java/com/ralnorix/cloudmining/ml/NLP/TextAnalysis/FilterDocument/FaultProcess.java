/*
 * Represents sentences as averaged word vectors read from a text embedding file and labels
 * documents by cosine similarity to category vectors. StoreFault embeds each line of a category
 * table and serializes the resulting Beans. GetCategory loads that file, embeds field 3 of each
 * row after HanLP segmentation and picks the closest Bean. SenEmbedding rescans the embedding file
 * from the start on every call.
 */
package com.ralnorix.cloudmining.ml.NLP.TextAnalysis.FilterDocument;

import com.hankcs.hanlp.HanLP;
import com.hankcs.hanlp.seg.common.Term;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FaultProcess {
	/**
	 * Each input row needs at least seven fields. The output row is the category id and category
	 * name, then input fields 4, 5, 2, 1, 0 and 6 in that order. On a tie the earlier category is
	 * kept, since only a strictly higher score replaces the best.
	 */
	public List<List<String>> GetCategory(List<List<String>> Item_list,String Categoryfile,
			String Corpusfilepath) 
			throws IOException, ClassNotFoundException{
		File file =new File(Categoryfile);
		MySerializable mySerializable = new MySerializable();
		ArrayList<Bean> beans_list = (ArrayList<Bean>)mySerializable.load(new FileInputStream(file));
		FaultProcess faultProcess = new FaultProcess();
		List<List<String>> Result_tem_list = new ArrayList<List<String>>();
		for(int i=0;i<Item_list.size();i++){
			String pro = Item_list.get(i).get(3);
			List<Term> proList = HanLP.segment(pro);
			String proStr = "";
			for(Term term:proList){
				// Words are joined with a leading space, so a later split of " a b" on spaces
				// gives ["", "a", "b"], and the empty first token counts in SenEmbedding's token
				// total.
				proStr = proStr+" "+term.word;
			}
			double[] pro_vec =  faultProcess.SenEmbedding(proStr, Corpusfilepath);
			
			double score = -1.0;
			double max_score = -1.0;
			int index = 0;
			for(int j=0;j<beans_list.size();j++){		
				score = faultProcess.GetCosSim(beans_list.get(j).getDoubles(), pro_vec);
				if(score>max_score){
					max_score = score;
					index = j;
				}
			}
			ArrayList<String> tmp_list = new ArrayList<>();
			tmp_list.add(String.valueOf(beans_list.get(index).getId()));
			tmp_list.add(beans_list.get(index).getName());
			tmp_list.add(Item_list.get(i).get(4));
			tmp_list.add(Item_list.get(i).get(5));
			tmp_list.add(Item_list.get(i).get(2));
			tmp_list.add(Item_list.get(i).get(1));
			tmp_list.add(Item_list.get(i).get(0));
			tmp_list.add(Item_list.get(i).get(6));
			Result_tem_list.add(tmp_list);
		}
		return Result_tem_list;
	}
	
	/**
	 * Ids start at 1 and follow line order in the table, so line n becomes category n. The whole
	 * line serves as both the name and the text embedded, split on single spaces without
	 * segmentation.
	 */
	public void StoreFault(String Corpusfilepath,String Faultfilepath,String storepath) 
			throws IOException, ClassNotFoundException{
		FaultProcess faultProcess = new FaultProcess();
		MySerializable mySerializable = new MySerializable();
		FileReader reader = new FileReader(Faultfilepath);
		BufferedReader br = new BufferedReader(reader);
		ArrayList<Bean> beans_List = new ArrayList<Bean>(); 
	  	 String sen = null;
	  	 int id = 1;
	  	 while((sen=br.readLine())!=null){
	  		 double[] sen_vec = faultProcess.SenEmbedding(sen, Corpusfilepath);
	  		 Bean bean = new Bean();
	  		 bean.setId(id);
	  		 bean.setDoubles(sen_vec);
	  		 bean.setName(sen);
	  		 beans_List.add(bean);
	  		 System.out.println("已建模"+id+"类...");
	  		 id++;
	  	 }	  	 
	  	 br.close();
  	   mySerializable.store(beans_List, new FileOutputStream(storepath));  
	}
	/**
	 * Each embedding line is read as a word followed by its components, which are added into a
	 * 300-slot vector for every sentence token equal to that word, so a repeated token is added
	 * more than once. Reading stops once the match count equals the token count. Example: tokens
	 * [a, b] with a=(1,2) and b=(3,4) sum to (4,6) with Count 2, giving (2,3).
	 */
	public double[] SenEmbedding(String Sentence,String Corpusfilepath) throws FileNotFoundException{
		FileReader reader = new FileReader(Corpusfilepath);
		BufferedReader br = new BufferedReader(reader);
		String line = null;
		String sen = Sentence;
		String[] Sen = sen.split(" ");
		int Sen_length = Sen.length;
		double[] senvec = new double[300];
		int Count = 0;
		try {
			while ((line=br.readLine())!=null) {
				String[] lines = line.split(" ");
				String word = lines[0];
				for(int i=0;i<Sen_length;i++){
					if(Sen[i].equals(word)){
						Count++;
						for(int j=1;j<lines.length;j++){
							senvec[j-1] = senvec[j-1] + Double.parseDouble(lines[j]);						
						}
					}
				}if(Count==Sen_length) break;
			}
			br.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// With no matches the vector stays all zeros rather than being divided by zero.
		for(int i=0;i<senvec.length;i++){
			if(Count!=0)
				senvec[i] = senvec[i]/Count;
			else 
				continue;
		}
		return senvec;
	}
	/**
	 * Dot product over the product of both norms, using x1's length. For (1,0) and (1,1) it gives
	 * 1/√2 ≈ 0.707. A zero vector makes the denominator 0, so the result is NaN, which never beats
	 * max_score in GetCategory.
	 */
	public double GetCosSim(double[] x1,double[] x2){
		int length = x1.length;
		double sum = 0;
		for(int i=0;i<length;i++){
			sum = sum + x1[i]*x2[i];
		}
		double disA = 0;
		double disB = 0;
		for(int i=0;i<length;i++){
			disA = disA + Math.pow(x1[i], 2);
			disB = disB + Math.pow(x2[i], 2);
		}
		disA = Math.pow(disA, 0.5);
		disB = Math.pow(disB, 0.5);
		double cosine_val = sum/(disA*disB);
		return cosine_val;
	}
	
	
	
}
