// Stand-in for the crash-report SDK (com.tencent.feedback): the crash-report service that
// RQDUser sets up. A crash-report service is not rebuilt here: this one takes the settings, logs
// that it is switched on, and sends nothing.
package com.tencent.feedback.eup;

import android.content.Context;
import android.util.Log;

public class ExceptionUpload {
	private static final String TAG = "ExceptionUpload";

	private static String contract;

	private final String guid;

	public ExceptionUpload(Context context, String guid) {
		this.guid = guid;
	}

	/**
	 * The switch is ignored in this stub and nothing is stored, so the only visible effect of the
	 * crash-report calls here is the log line that setIsUseEup writes.
	 */
	public static void setDefaultEUP(boolean on) {
	}

	public static void setDefaultContract(String c) {
		contract = c;
	}

	public static void setStartAfterQuery(boolean on) {
	}

	/** The user confirmer (null: none) and the most reports kept. */
	public static void setEupParams(IEupUserConfirmer confirmer, int maxReports) {
	}

	/** The upload channel: here only a marker object, as no report is ever sent. */
	public static Object getDefaultUpload(Context context) {
		return ExceptionUpload.class;
	}

	/**
	 * The upload object is dropped in this stub, so the marker from getDefaultUpload is never used
	 * and no report channel is ever set.
	 */
	public static void setMyUpload(Object u) {
	}

	public void setIsUseEup(boolean on) {
		Log.i(TAG, "crash reports " + (on ? "on" : "off") + " for " + guid + " (" + contract + "); stand-in sends none");
	}
}
