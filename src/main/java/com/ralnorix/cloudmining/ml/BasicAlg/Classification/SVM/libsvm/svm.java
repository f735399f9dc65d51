/*
 * Puts this package's own types in front of the LIBSVM library: each public method converts its
 * arguments into libsvm classes, delegates to libsvm.svm, and wraps any returned libsvm model in
 * an svm_model. Conversion copies each node's index and value into fresh libsvm nodes, while the
 * label array y is shared with the caller rather than copied.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM.libsvm;

import java.io.IOException;

/**
 * @description : training, prediction and model files, handed on to the LIBSVM library;
 * this class converts this package's types to and from LIBSVM's own.
 *
 */
public class svm {

    public static svm_model svm_train(svm_problem prob, svm_parameter param) {
        return new svm_model(libsvm.svm.svm_train(toLibsvm(prob), param.toLibsvm()));
    }

    /**
     * @return the error text, or null when the parameters are feasible.
     */
    public static String svm_check_parameter(svm_problem prob, svm_parameter param) {
        return libsvm.svm.svm_check_parameter(toLibsvm(prob), param.toLibsvm());
    }

    public static double svm_predict(svm_model model, svm_node[] x) {
        // The input vector is converted again on every call, so predicting many points allocates
        // one node array per point.
        return libsvm.svm.svm_predict(model.model, toLibsvm(x));
    }

    public static void svm_save_model(String model_file_name, svm_model model) throws IOException {
        libsvm.svm.svm_save_model(model_file_name, model.model);
    }

    public static svm_model svm_load_model(String model_file_name) throws IOException {
        return new svm_model(libsvm.svm.svm_load_model(model_file_name));
    }

    private static libsvm.svm_problem toLibsvm(svm_problem prob) {
        libsvm.svm_problem problem = new libsvm.svm_problem();
        // problem.l is copied as set by the caller, while the rows come from x.length, so the two
        // must agree for LIBSVM to read the rows correctly.
        problem.l = prob.l;
        problem.y = prob.y;
        problem.x = new libsvm.svm_node[prob.x.length][];
        for (int i = 0; i < prob.x.length; i++) {
            problem.x[i] = toLibsvm(prob.x[i]);
        }
        return problem;
    }

    private static libsvm.svm_node[] toLibsvm(svm_node[] x) {
        libsvm.svm_node[] nodes = new libsvm.svm_node[x.length];
        for (int i = 0; i < x.length; i++) {
            nodes[i] = new libsvm.svm_node();
            nodes[i].index = x[i].index;
            nodes[i].value = x[i].value;
        }
        return nodes;
    }
}
