/*
 * Uncaught-exception handler that only writes the thread and the exception's toString to the
 * Android error log, with no stack trace and no rethrow.
 */
package com.garbelix.ledou.engine.statistics;

import android.util.Log;

/**********************************************************

@function
- 异常捕捉

**********************************************************/

public class DIYUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "DIYUncaughtExceptionHandler";
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "thread " + thread);
		Log.e(TAG, ex.toString());
	}

}
