package com.ralnorix.cloudmining.runtime.work;

/**
 * 预测算法标准
 */
public interface Predict {

    /**
     * Entry point for a prediction job; each implementation defines what args holds.
     */
    void predict(String[] args);
}
