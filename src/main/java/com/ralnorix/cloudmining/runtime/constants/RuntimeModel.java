/*
 * String names for the local and remote run models.
 */
package com.ralnorix.cloudmining.runtime.constants;

public interface RuntimeModel {
    public static final String LOCAL_MODEL = "local";

    public static final String REMOTE_MODEL = "remote";
}
