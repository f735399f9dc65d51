package com.ralnorix.cloudmining.ml;

public class Main {

    /**
     * Entry point with an empty body; launching this class does no work.
     */
    public static void main(String[] args) {
    }

}
