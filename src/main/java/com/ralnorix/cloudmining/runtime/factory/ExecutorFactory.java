/*
 * Maps a runtime model string to a new local or remote executor, creating a fresh instance on
 * every call.
 */
package com.ralnorix.cloudmining.runtime.factory;

import com.ralnorix.cloudmining.runtime.constants.RuntimeModel;
import com.ralnorix.cloudmining.runtime.executor.Executor;
import com.ralnorix.cloudmining.runtime.executor.LocalExecutor;
import com.ralnorix.cloudmining.runtime.executor.RemoteExecutor;

public class ExecutorFactory {

    public static Executor create(String runtimeModel) {

        // A null model throws NullPointerException here, while an unknown model falls through to
        // the default branch and yields null.
        switch (runtimeModel) {
            case RuntimeModel.LOCAL_MODEL:
                return new LocalExecutor();
            case RuntimeModel.REMOTE_MODEL:
                return  new RemoteExecutor();
            default:
                return null;
        }
    }
}
