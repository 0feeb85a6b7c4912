/*
 * Checks that AppEngine keeps the shown-version flag and the session sid in the app's preferences.
 * needShow reports the version key true on its first call and false after, leaving the package's
 * versionCode under version_code in the default shared preferences. A SID committed through
 * PreferencesUtil is read back by initApp, and appLogout clears it, so the next initApp yields
 * "00".
 */
package com.garbelix.ledou.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.garbelix.ledou.GameZoneApplication;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.start.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilTest {

	@Test
	public void versionCheckAndSessionAreKeptInTheAppsPreferences() throws Exception {
		AppEngine engine = AppEngine.getInstance();
		GameZoneApplication app = (GameZoneApplication) RuntimeEnvironment.getApplication();
		// screens left by earlier tests belong to their own applications
		StartApp.endActivities();

		// a new version is announced (and its shortcut made) once
		assertTrue(engine.needShow("version_code"));
		assertFalse(engine.needShow("version_code"));
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode,
				PreferenceManager.getDefaultSharedPreferences(app).getInt("version_code", 0));

		PreferencesUtil.commit("SID", "s42");
		engine.initApp(app);
		assertEquals("s42", engine.getAppSid());
		engine.appLogout();
		engine.initApp(app);
		assertEquals("00", engine.getAppSid());
	}
}
