/*
 * Chain link for Environment.MEDIA_NOFS, a volume whose file system cannot be used.
 */
package com.garbelix.ledou.utils;

import android.os.Environment;

public class SDCardNOFS extends SDCardChecker {
	String state() {
		return Environment.MEDIA_NOFS;
	}

	String result() {
		return "存储卡格式不支持";
	}
}
