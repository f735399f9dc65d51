/*
 * Base for runners taking a work descriptor array and program arguments.
 */
package com.ralnorix.cloudmining.runtime.executor;

public abstract class Executor {
	
	public abstract void execute(Object[] obj, String[] args);
	
}
