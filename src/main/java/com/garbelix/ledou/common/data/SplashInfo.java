/*
 * Turns a JSON array of splash descriptions into an array of SplashInfoItem, one slot per element.
 * getSplashInfo then picks the item whose width and height are nearest a given screen size. Each
 * item reads width, height, picture URL and three "yyyy-MM-dd HH:mm:ss" timestamps. The timestamps
 * become epoch milliseconds through SimpleDateFormat in the default time zone. A missing or
 * malformed field is printed to the error stream and left at its default, so a bad entry never
 * stops the rest from loading.
 */
package com.garbelix.ledou.common.data;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashInfo implements Serializable{
	
	/**
	 * Static but not final, so any code can reassign it.
	 */
	public static String SPLASH_TAG = "splash";
	/**
	 * Sized in the constructor to the input array length, and a slot stays null when its element
	 * is not a JSON object.
	 */
	SplashInfoItem[] splashInfoArray = null;

	/**
	 * Allocates the array before parse runs, so parse's indexes fit. A later direct call to parse
	 * must pass an array no longer than this one.
	 */
	public SplashInfo(JSONArray jsonArr) {
		int len = jsonArr.length();
		splashInfoArray = new SplashInfoItem[len];
		parse(jsonArr);
	}
	
	public void parse(JSONArray splashArray) {
		for (int i = 0; i < splashArray.length(); i++) {
			try {
				// getJSONObject throws when element i is not an object. The catch then leaves slot
				// i null and moves on to the next index.
				SplashInfoItem item = new SplashInfoItem(splashArray.getJSONObject(i));
				splashInfoArray[i] = item;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	// picks the item whose size is closest to the given screen size
	public SplashInfoItem getSplashInfo(int width, int height) {
		SplashInfoItem retItem = null;
		long minValue = Long.MAX_VALUE;
		for (SplashInfoItem item : splashInfoArray) {
			if (item == null) {
				continue;
			}
			
			// Squared distance between the two sizes. For an item of 720x1280 on a 768x1280 screen
			// this gives 48*48 + 0 = 2304. The strict comparison keeps the earlier item on ties.
			long i = (item.width - width) * (item.width - width)
					+ (item.height - height) * (item.height - height);
			if (i < minValue) {
				minValue = i;
				retItem = item;
			}
		}
		
		// Null when the array is empty or every slot is null.
		return retItem;
	}
	

	/**
	 * A non-static inner class, so each item holds a reference to its SplashInfo, and serializing
	 * an item also serializes the outer object.
	 */
	public class SplashInfoItem implements Serializable {
		String URL_TAG = "picUrl";
		String SCREEN_WIDTH = "width";
		String SCREEN_HEIGHT = "height";
		String DOWNLOAD_TIME_TAG = "downloadTime";
		String START_SHOW_TIME_TAG = "startShowTime";
		String END_SHOW_TIME_TAG = "endShowTime";
		
		public long startDownloadTime = 0;
		public long startShowTime = 0;
		public long endShowTime = 0;
		public int width = 0;		// screen width(px)
		public int height = 0;		// screen height(px)
		public String url = null;
		
		public SplashInfoItem(JSONObject splashObj) {
			parse(splashObj);
		}
		
		/**
		 * Each field is read in its own try block, so one missing key only leaves that field at
		 * its default of 0 or null.
		 */
		public void parse(JSONObject splashObj) {
			try {
				width = splashObj.getInt(SCREEN_WIDTH);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			try {
				height = splashObj.getInt(SCREEN_HEIGHT);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			try {
				url = splashObj.getString(URL_TAG);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			try {
				String start_download = splashObj.getString(DOWNLOAD_TIME_TAG);
				// The string is read as local time in the default time zone, and text that doesn't
				// fit the pattern leaves the field at 0.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date = format.parse(start_download);
					// Stored as milliseconds since the epoch, so it compares directly with
					// System.currentTimeMillis.
					startDownloadTime = date.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				String start_show = splashObj.getString(START_SHOW_TIME_TAG);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date = format.parse(start_show);
					startShowTime = date.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				String end_show = splashObj.getString(END_SHOW_TIME_TAG);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date = format.parse(end_show);
					endShowTime = date.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
