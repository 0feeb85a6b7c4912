/*
 * Small string helpers: a null-or-empty test, lower-case hex of bytes, and a size label in
 * 1024-based units.
 */
package com.garbelix.ledou.utils;

import java.util.Locale;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Two lower-case hex digits per byte.
	 */
	public static String byteToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff makes a negative byte print as two digits: -1 gives ff, not
			// ffffffff.
			sb.append(String.format(Locale.US, "%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * A byte count as the download screen shows it: 512B, 12.5K, 3.2M.
	 */
	public static String getSizeString(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// 1536 gives 1.5K. Rounding to one decimal means 1048575 prints as 1024.0K, not 1.0M.
			return String.format(Locale.US, "%.1fK", size / 1024f);
		}
		return String.format(Locale.US, "%.1fM", size / (1024f * 1024f));
	}
}
