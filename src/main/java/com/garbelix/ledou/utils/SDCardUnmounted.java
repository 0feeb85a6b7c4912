/*
 * Chain link for Environment.MEDIA_UNMOUNTED, storage that is present but not mounted.
 */
package com.garbelix.ledou.utils;

import android.os.Environment;

public class SDCardUnmounted extends SDCardChecker {
	String state() {
		return Environment.MEDIA_UNMOUNTED;
	}

	String result() {
		return "存储卡未挂载";
	}
}
