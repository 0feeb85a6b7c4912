/*
 * Stores one splash image as bytes, with its download, start and end times (each 0 by default) and
 * its URL (null by default).
 */
package com.garbelix.ledou.common.data;

public class SplashDbItem {
	public byte[] imgArr;
	public long download_time = 0;
	public long start_time = 0;
	public long end_time = 0;
	public String url = null;
}
