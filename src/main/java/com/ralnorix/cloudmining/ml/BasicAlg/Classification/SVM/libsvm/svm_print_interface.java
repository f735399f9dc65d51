package com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.libsvm;

/**
 * @description : This interface is to display information during training.
 * In other words, it is related to debuging.
 *
 */
public interface svm_print_interface {

    /**
     *
     * @param information you want to print.
     */
    public void print(String information);
}
