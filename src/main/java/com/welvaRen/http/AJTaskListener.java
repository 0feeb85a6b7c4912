/*
 * Callback pair through which AJTask reports a finished or failed run.
 */
package com.welvaRen.http;

public interface AJTaskListener {
	public void taskCompleted(AJTask<?> AJTask, Object result);
	
	public void taskFailed(AJTask<?> AJTask, boolean cancelConnect, Throwable error);
}
