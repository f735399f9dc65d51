package com.ralnorix.cloudmining.runtime.local.work;

import com.ralnorix.cloudmining.runtime.work.LDA;

/**
 * Local implementation of LDA; run does not read its arguments.
 */
public class LDACluster implements LDA {


    @Override
    public void run(String[] args) {

    }
}
