/*
 * Chain link for Environment.MEDIA_MOUNTED, storage that can be used, with its own text.
 */
package com.garbelix.ledou.utils;

import android.os.Environment;

public class SDCardMounted extends SDCardChecker {
	String state() {
		return Environment.MEDIA_MOUNTED;
	}

	String result() {
		return "存储卡可用";
	}
}
