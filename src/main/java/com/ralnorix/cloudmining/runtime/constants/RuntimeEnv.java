/*
 * String names for the two runtime engines, Spark and Storm.
 */
package com.ralnorix.cloudmining.runtime.constants;

/**
 * Different Cloudmining Work Runtime
 *
 */
public interface RuntimeEnv {

    public static final String SPARK = "spark";

    public static final String STORM = "storm";
}
