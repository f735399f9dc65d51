package com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.libsvm;

import java.io.Serializable;

/**
 * @description : Description is a feature in the dataset.
 * In the dataset, each data point includes lots of features, and we use a sparse
 * vector to denote these feature vectors, which means that for each data point,
 * we only store features that are not zero, which is based on practical application
 * background.
 *
 */
public class svm_node implements Serializable {

    //the index of the feature, and the value of the feature.
    public int index;
    /**
     * One feature of a data point; a point's whole vector is an array of these, as in
     * svm_problem.x.
     */
    public double value;
}
