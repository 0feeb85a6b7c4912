/*
 * Formats the current time in the default time zone as text, with or without the date.
 */
package com.garbelix.ledou.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

	/**
	 * The time now as text: style 1 gives date and time (2012-05-30 14:03:27.125), any other
	 * style the time alone.
	 */
	public static String nowTime(int style) {
		String pattern = style == 1 ? "yyyy-MM-dd HH:mm:ss.SSS" : "HH:mm:ss.SSS";
		// A new formatter on each call means no SimpleDateFormat state is shared between threads;
		// Locale.US keeps the digits ASCII.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}
}
