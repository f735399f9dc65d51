package com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.libsvm;

/**
 * @description : The interface for computing rows of the quadtra cost matrix
 * of dual optimization problem.
 *
 * Given training data and corresponding labels, the quadtra cost matrix
 * of dual optimization problem is defined as: [a_{i,j}] = [y_i * y_j * K_{x_i
 * * x_j}], where K is the kernal function, that is, K_{x_i * x_j} = x_i * x_j
 * (if using linear kernal function).
 *
 */
abstract class QMatrix {

    /**
     * get the i-th row in the quadtra matrix, and it at least contains len elements.
     * @param i
     * @param len
     * @return
     */
    abstract float[] get_Q(int i, int len);

    /**
     * get the disgonal elements of the quadtra matrix
     * @return
     */
    abstract double[] get_QD();

    /**
     * swap index i and j in quadtra matrix.
     * @param i
     * @param j
     */
    abstract void swap_index(int i, int j);
}
