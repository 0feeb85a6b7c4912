/*
 * Base class for the app's activities: each subclass supplies its setup in create and an
 * identifying byte from activityId. onCreate asks the engine whether the launch intent came from
 * the recent list; if so it opens the splash screen and finishes instead of calling create. Each
 * resume pushes the activity onto the engine's activity manager and each destroy removes it, so
 * the manager sees the activity between those two calls.
 */
package com.garbelix.ledou.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.ui.ActivityManager;
import com.garbelix.ledou.ui.SplashActivity;
import com.garbelix.ledou.utils.Logger;

public abstract class BaseActivity extends Activity {
	// activity ids
	public static final byte MAIN_ID = 0x0;
	public static final byte WEBVIEW_ID = 0x1;
	public static final byte DOWNLOAD_ID = 0x2;
	public static final byte LOGIN_ID = 0x3;
	public static final byte GAMEZONE_ID = 0x5;
	public static final byte SUBLIST_ID = 0x6;
	public static final byte LOADING_ID = 0x7;
	public static final byte ACCOUNT_ID = 0x8;
	public static final byte NETGAMEINDRODUCE_ID = 0x9;
	public static final byte FORUM_ID = 0xA;
	public static final byte FEEDBACK_ID = 0xB;
	public static final byte CAPTURE_ID = 0xC;
	public static final byte GUIDE_ID = 0xD;
	public static final byte BROWSER_ID = 0xE;
	
	public static final byte PLAYER_ID = 0x63;

	/**
	 * Called from onCreate only when the launch did not come from the recent list; subclasses do
	 * their setup here rather than in onCreate.
	 */
	public abstract void create(Bundle savedInstanceState);
	
	public abstract byte activityId();
	
	/**
	 * When started from the recent list, restarts through the splash screen instead of creating.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.w("baseActivity", "[onCreate]");
		if (AppEngine.getInstance().recentList(getIntent())) {
			Logger.w("Tiny", "[onCreate] from recentList");
			ActivityManager am = (ActivityManager) AppEngine.getInstance()
					.getManager((byte) 10);
			if (null != am.currentActivity()) {
				Intent i = new Intent(this, SplashActivity.class);
		        i.setAction(Intent.ACTION_MAIN);
		        startActivity(i);
			}
			else {
				Intent i = new Intent(this, SplashActivity.class);
		        i.setAction(Intent.ACTION_MAIN);
		        startActivity(i);
			}
			// Finishing leaves only the splash screen in place of this recent-list instance, and
			// create is skipped.
			finish();
		} else {
			create(savedInstanceState);
		}
	}
	
	protected void onResume() {
		super.onResume();
		ActivityManager manager = (ActivityManager) AppEngine.getInstance()
				.getManager((byte) 10);
		// Runs on every resume, not only the first, so pushActivity is called again each time the
		// activity returns to the front.
		manager.pushActivity(this);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager manager = (ActivityManager) AppEngine.getInstance()
				.getManager((byte) 10);
		manager.removeActivity(this);
	}

}
