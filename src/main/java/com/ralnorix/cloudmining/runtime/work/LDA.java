/*
 * Contract for an LDA job driven by string arguments.
 */
package com.ralnorix.cloudmining.runtime.work;

public interface LDA {

    void run(String[] args);

}
