/*
 * Executor for the remote model; its execute has an empty body.
 */
package com.ralnorix.cloudmining.runtime.executor;

public class RemoteExecutor extends Executor {
	@Override
	public void execute(Object[] obj, String[] args) {
    }
}
