/*
 * String constants naming the two execution modes, local and remote.
 */
package com.ralnorix.cloudmining.datasource.constants;

public interface RuntimeModel {
    String LOCAL_MODEL = "local";
    String REMOTE_MODEL = "remote";
}
