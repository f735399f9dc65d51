package com.ralnorix.cloudmining.datasource.constants;

/**
 * Interface fields are implicitly public static final string constants.
 */
public interface RuntimeModel {
    String LOCAL_MODEL = "local";
    String REMOTE_MODEL = "remote";
}
