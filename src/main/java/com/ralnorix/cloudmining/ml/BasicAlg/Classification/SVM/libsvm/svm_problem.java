package com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.libsvm;

import java.io.Serializable;

/**
 *
 * @description : svm_problem stores the the information of input data(the features,
 * the corresponding labels).
 *
 */
public class svm_problem implements Serializable {

    //The number of instances.
    public int l;
    //The label of each instace.
    public double[] y;
    //The features of each sample.
    public svm_node[][] x;
}
