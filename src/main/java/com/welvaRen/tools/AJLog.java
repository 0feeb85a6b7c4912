/*
 * Sends all logging through android.util.Log under one fixed tag, prefixing each message with the
 * caller's tag and " | ". Info, warning and error always print; debug and verbose print only while
 * mLogLevel is Beta, its initial value, which nothing here changes.
 */
package com.welvaRen.tools;

import android.util.Log;

public class AJLog {
	private static final String LOG_TAG = "AppleJuice";
	
	private static enum AJLogLevel {Beta, Release}			
	private static AJLogLevel mLogLevel = AJLogLevel.Beta;
	
	static public void i(String tag, String messages)
	{
		Log.i(LOG_TAG, tag + " | " + messages);
	}
	
	static public void d(String tag, String messages)
	{
		if (mLogLevel == AJLogLevel.Beta)
			Log.d(LOG_TAG, tag + " | " + messages);
	}
	
	static public void v(String tag, String messages)
	{
		if (mLogLevel == AJLogLevel.Beta)
			Log.v(LOG_TAG, tag + " | " + messages);
	}
	
	static public void w(String tag, String messages)
	{
		Log.w(LOG_TAG, tag + " | " + messages);
	}
	static public void e(String tag, String messages)
	{
		Log.e(LOG_TAG, tag + " | " + messages);
	}
}
