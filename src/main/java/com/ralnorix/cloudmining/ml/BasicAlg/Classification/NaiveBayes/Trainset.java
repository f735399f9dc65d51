/*
 * Holds the counts a naive Bayes classifier needs from labeled points whose last element is the
 * category. These are the points per category, each category's prior, and one Attribution of
 * value-by-category counts per attribute column. The constructor fills them from a list of points,
 * and addNewPoint updates them in place for online learning. BayesAlgorithm reads them through the
 * getters, and the class is serializable so BayesMain can store and reload it.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Classification.NaiveBayes;

import com.ralnorix.cloudmining.ml.BasicAlg.Cluster.HierarchicalClustering.DecimalCalculate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**@Doc
 * @ClassName: Trainset 
 * @Description:  训练数据对象 
 */
public class Trainset implements Serializable {

    private static final long serialVersionUID = 8112487910088834776L;
    int sizeOfPoint = 0;
    /**
     * sizeOfAttr counts the category column too, so attris holds sizeOfAttr - 1 entries.
     */
    int sizeOfAttr = 0;
    public Map<String, Integer> sizeOfeveryClass = new LinkedHashMap<String, Integer>();
    public Map<String, Double> probOfeveryClass = new LinkedHashMap<String, Double>();
    public List<Attribution> attris = new ArrayList<Attribution>();
    
    // 保存所有的分类可能值
    private Set<String> categories = new HashSet<String>();

    /**
     * points must be non-empty, and every point must match the first one's length, with the
     * category last.
     */
    public Trainset(List<ArrayList<String>> points) {

        // 数据点个数
        sizeOfPoint = points.size();

        // 点的属性数目
        sizeOfAttr = points.get(0).size();

        setAttributions(points);

        // Priors are computed after setAttributions, because they depend on the class sizes
        // counted there.
        setProbOfeveryClass();

    }

    /**@Doc 
     * @Attribution 初始化矩阵元素
     * @param points
     */
    public void setAttributions(List<ArrayList<String>> points) {

        // The loop stops before the last column, which holds the category rather than an
        // attribute.
        for(int col = 0; col < sizeOfAttr-1; col++) {

            List<ArrayList<String>> attrInfo = new ArrayList<ArrayList<String>>();

            for(int row = 0; row < sizeOfPoint; row++) {
 
                ArrayList<String> list = new ArrayList<String>();
                
                String value = points.get(row).get(col);
                String category = points.get(row).get(sizeOfAttr-1);
                
                // add categories
                categories.add(category);

                list.add(value);
                list.add(category);
                
                attrInfo.add(list);

                // 初始化category 1
                if(col == 0) {
                    // Class sizes are counted only during the first column's pass, so each point
                    // is counted once.
                    if(sizeOfeveryClass.containsKey(category)) {
                        sizeOfeveryClass.put(category, sizeOfeveryClass.get(category) + 1);
                    } else {
                        sizeOfeveryClass.put(category, 1);
                    }
                }

            }
            // Attribution names follow column positions: "attr_0", "attr_1", and so on.
            attris.add(new Attribution("attr_" + col, attrInfo));

        }
    }

    /**
     * Every prior is recomputed because the total changes; addNewPoint calls this after each new
     * point.
     */
    public void setProbOfeveryClass() {

        for(String category : sizeOfeveryClass.keySet()) {

            // A prior is the class size over the total point count; for example, 3 of 12 points
            // gives 0.25.
            double prob = DecimalCalculate.div(sizeOfeveryClass.get(category), sizeOfPoint);
            probOfeveryClass.put(category, prob);

        }

    }

    public double getProbOfCategory(String category) {
        if(!probOfeveryClass.containsKey(category)) {
            throw new IllegalArgumentException("sorry , the category : "
                    + category + " not exist");
        }
        return probOfeveryClass.get(category);
    }

    /**@Doc 
     * @Description 获取训练集中特定category的数据点个数
     * @param category
     * @return
     */
    public int getSizeOfCategory(String category) {
        if(!sizeOfeveryClass.containsKey(category)) {
            throw new IllegalArgumentException("sorry , the category : "
                    + category + " not exist ");
        }
        return sizeOfeveryClass.get(category);
    }

    public int getNumOfAttr(int index, String value, String category) {

        if(index > sizeOfAttr) {
            throw new IllegalArgumentException("sorry , the idnex of attri is out of bounding  ");
        }
        return attris.get(index).getNumOfAttri(value, category);
    }

    public Set<String> getCategories() {
        // Returns the field itself, so callers see categories added later.
        return categories;
    }

    public Boolean addNewPoint(List<String> point) {

        String category = point.get(point.size() - 1);
        try {
            // 进行更新操作
            sizeOfPoint++;

            categories.add(category);
            // An unseen category starts at a count of 1.
            sizeOfeveryClass.put(category, sizeOfeveryClass.getOrDefault(category, 0) + 1);
            setProbOfeveryClass();

            // Each value before the category goes to the Attribution at the same position, which
            // also extends that attribute's value domain.
            for(int index = 0; index < point.size() - 1; index++) {
                attris.get(index).addAnPoint(point.get(index), category);
            }

        } catch (Exception e) {
            // A failure is reported only through the return value, and any counts updated before
            // it stay changed.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public Set<String> getAttriDomain(int index) {

        if(index > sizeOfAttr) {
            throw new IllegalArgumentException("the index of attri "
                    + " out of bouding");
        }
        return attris.get(index).getValueDomain();
    }

}
