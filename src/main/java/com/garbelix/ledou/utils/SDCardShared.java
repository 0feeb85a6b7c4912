/*
 * Chain link for Environment.MEDIA_SHARED, storage currently shared over USB.
 */
package com.garbelix.ledou.utils;

import android.os.Environment;

public class SDCardShared extends SDCardChecker {
	String state() {
		return Environment.MEDIA_SHARED;
	}

	String result() {
		return "存储卡正被USB共享";
	}
}
