/*
 * Reads and writes single typed values in the app's default shared preferences, looking them up
 * again on every call through AppEngine's context. Getters return defValue for a missing key, and
 * each commit writes one key and returns whether it was stored.
 */
package com.garbelix.ledou.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garbelix.ledou.engine.AppEngine;

/**
 * The app's settings: one SharedPreferences file, reached through the engine's current context.
 */
public class PreferencesUtil {

	private static SharedPreferences prefs() {
		Context context = AppEngine.getInstance().getContext();
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		// Reading a key that was stored as another type throws ClassCastException, so each key
		// must keep one type across these calls.
		return prefs().getInt(key, defValue);
	}

	public static long getLong(String key, long defValue) {
		return prefs().getLong(key, defValue);
	}

	public static boolean commit(String key, String value) {
		// commit writes synchronously on the calling thread, unlike apply.
		return prefs().edit().putString(key, value).commit();
	}

	public static boolean commit(String key, int value) {
		return prefs().edit().putInt(key, value).commit();
	}

	public static boolean commit(String key, long value) {
		return prefs().edit().putLong(key, value).commit();
	}
}
