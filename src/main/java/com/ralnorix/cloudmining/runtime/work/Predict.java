package com.ralnorix.cloudmining.runtime.work;

/**
 * 预测算法标准
 */
public interface Predict {

    /**
     * Implementations must override this exact method name, prodict.
     */
    void prodict(String[] args);
}
