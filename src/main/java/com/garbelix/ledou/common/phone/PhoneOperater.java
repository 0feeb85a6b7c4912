/*
 * Static helpers that act on the device: handing an apk file to the package installer, and
 * starting or stopping the vibrator service through the passed Context.
 */
package com.garbelix.ledou.common.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import java.io.File;

/**
 * Actions on the phone itself: installing a package and the vibrator.
 */
public class PhoneOperater {

	/**
	 * Hands the apk at path to the system installer.
	 */
	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start from a context that is not an Activity, such as the
		// application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Vibrates by the on/off pattern in ms; repeat is the index to repeat from, or -1 for once.
	 */
	public static void vibrate(Context context, long[] pattern, int repeat) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, repeat);
	}

	/**
	 * Stops any vibration started through vibrate, including one whose pattern repeats.
	 */
	public static void cancelVibrate(Context context) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
	}
}
