package com.ralnorix.cloudmining.runtime.constants;

/**
 * Different Cloudmining Work Runtime
 *
 */
public interface RuntimeEnv {

    /**
     * Interface fields are implicitly public static final string identifiers.
     */
    public static final String SPARK = "spark";

    public static final String STORM = "storm";
}
