/*
 * Chain link for Environment.MEDIA_MOUNTED_READ_ONLY, storage mounted without write access.
 */
package com.garbelix.ledou.utils;

import android.os.Environment;

public class SDCardReadOnly extends SDCardChecker {
	String state() {
		return Environment.MEDIA_MOUNTED_READ_ONLY;
	}

	String result() {
		return "存储卡只读";
	}
}
