package com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.libsvm;

import java.io.Serializable;

/**
 * @description : a trained model; it holds the model of the LIBSVM library, which does the work.
 *
 */
public class svm_model implements Serializable {

    //the model trained, saved or loaded by LIBSVM.
    libsvm.svm_model model;

    svm_model(libsvm.svm_model model) {
        this.model = model;
    }
}
