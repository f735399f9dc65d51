package com.ralnorix.cloudmining.ml;

import com.ralnorix.cloudmining.runtime.factory.ExecutorFactory;

import java.util.Arrays;

public class Main {

    /**
     * args[0] is the runtime model, args[1] the route name of the work; the rest go to the work.
     */
    public static void main(String[] args) {
        ExecutorFactory.create(args[0]).execute(new Object[]{args[1]}, Arrays.copyOfRange(args, 2, args.length));
    }

}
