/*
 * loadUrl chooses which installed browser package gets the URL and sets the explicit activity in
 * it. It copies the args into extras, starts the activity and reports one of the three RESULT
 * codes. versionOf tells whether a package is installed, and it also supplies the version string
 * used to choose the activity.
 */
package com.garbelix.ledou.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.garbelix.ledou.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a URL in the host browser (package com.tencent.mtt, else com.tencent.qbx) by an explicit
 * intent, as DownloadBrowserManager.startBrowser builds it.
 */
public class MttLoader {
	private static final String TAG = "MttLoader";

	public static final int RESULT_OK = 0;
	public static final int RESULT_NO_BROWSER = 1;
	public static final int RESULT_START_FAILED = 2;

	/**
	 * Returns 0 when the URL was handed to the browser, non-zero when no browser is installed or
	 * it could not be started. The args go along as string extras.
	 */
	public static int loadUrl(Context context, String url, HashMap<String, String> args) {
		Intent intent = new Intent("com.tencent.QQBrowser.action.SHORTCUT", Uri.parse(url));
		String mttVersion = versionOf(context, "com.tencent.mtt");
		if (mttVersion != null) {
			// browsers before 3.4 have no splash screen
			String name = "com.tencent.mtt.SplashActivity";
			try {
				// The first three characters are read as a float. Version 3.2.1 gives 3.2, which
				// is below 3.4, so MainActivity is used; 4.0.1 keeps SplashActivity. A version
				// shorter than three characters, or one that is not a number, throws and is only
				// logged, so SplashActivity stays.
				if (Float.valueOf(mttVersion.substring(0, 3)) < 3.4f) {
					name = "com.tencent.mtt.MainActivity";
				}
			} catch (Exception e) {
				Logger.w(TAG, "[loadUrl] version " + mttVersion);
			}
			intent.setClassName("com.tencent.mtt", name);
		} else if (versionOf(context, "com.tencent.qbx") != null) {
			intent.setClassName("com.tencent.qbx", "com.tencent.qbx.SplashActivity");
		} else {
			Logger.w(TAG, "[loadUrl] no browser installed");
			return RESULT_NO_BROWSER;
		}
		// A null args map adds no extras; each entry becomes one string extra under its own key.
		if (args != null) {
			for (Map.Entry<String, String> arg : args.entrySet()) {
				intent.putExtra(arg.getKey(), arg.getValue());
			}
		}
		// A context that is not an Activity has no task to put the browser in, so NEW_TASK is
		// added. Without it, startActivity throws and the result is RESULT_START_FAILED.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return RESULT_OK;
		} catch (Exception e) {
			Logger.w(TAG, "[loadUrl] exception=" + e.getMessage());
			return RESULT_START_FAILED;
		}
	}

	/** The installed version name of the package, "" when it has none, null when not installed. */
	private static String versionOf(Context context, String pkg) {
		// Flags 0 asks for basic package information only. NameNotFoundException is how the
		// package manager reports that the package is absent.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
