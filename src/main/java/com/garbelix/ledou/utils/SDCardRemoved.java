/*
 * Chain link for Environment.MEDIA_REMOVED, with no storage medium present.
 */
package com.garbelix.ledou.utils;

import android.os.Environment;

public class SDCardRemoved extends SDCardChecker {
	String state() {
		return Environment.MEDIA_REMOVED;
	}

	String result() {
		return "存储卡已移除";
	}
}
