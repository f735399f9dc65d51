package com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.libsvm;

import java.io.Serializable;

/**
 * @description : the parameters of training, handed on to the LIBSVM library.
 * Fields not set by the caller keep LIBSVM's own defaults.
 *
 */
public class svm_parameter implements Serializable {

    //svm type : 0 C-SVC, 1 nu-SVC, 2 one-class, 3 epsilon-SVR, 4 nu-SVR
    public int svm_type = 0;
    //kernel type : 0 linear, 1 polynomial, 2 RBF, 3 sigmoid
    public int kernel_type = 2;
    public int degree = 3;
    //0 means 1 / number of features
    public double gamma = 0;
    public double coef0 = 0;
    //cache size in MB
    public double cache_size = 100;
    //stopping tolerance
    public double eps = 1e-3;
    //penalty factor
    public double C = 1;
    public double nu = 0.5;
    //epsilon of epsilon-SVR
    public double p = 0.1;
    public int shrinking = 1;
    public int probability = 0;

    libsvm.svm_parameter toLibsvm() {
        libsvm.svm_parameter param = new libsvm.svm_parameter();
        param.svm_type = svm_type;
        param.kernel_type = kernel_type;
        param.degree = degree;
        param.gamma = gamma;
        param.coef0 = coef0;
        param.cache_size = cache_size;
        param.eps = eps;
        param.C = C;
        param.nu = nu;
        param.p = p;
        param.shrinking = shrinking;
        param.probability = probability;
        param.nr_weight = 0;
        param.weight_label = new int[0];
        param.weight = new double[0];
        return param;
    }
}
