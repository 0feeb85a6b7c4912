/*
 * Callback with one method that reports an activity update as a boolean result.
 */
package com.welvaRen.api;

public interface IActivityServiceCallBack {
	void ActivityUpdate(boolean result);

}
