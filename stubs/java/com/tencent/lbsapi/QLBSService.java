// Stand-in for the location SDK (com.tencent.lbsapi): a device location service is not rebuilt
// here. This one reports the location it is configured with, the system properties
// qlbs.latitude and qlbs.longitude (degrees, 0 when unset), never a device's.
package com.tencent.lbsapi;

import android.content.Context;

import java.nio.charset.StandardCharsets;

public class QLBSService {
	private QLBSNotification notification;
	private boolean gpsEnabled;
	private byte[] deviceData;

	public QLBSService(Context context, QLBSNotification notification, String user, String pwd, String appVersion) {
		this.notification = notification;
	}

	public void setGpsEnabled(boolean on) {
		gpsEnabled = on;
	}

	/** Takes the configured location and tells the notification that it is ready. */
	public void startLocation() {
		double lat = Double.parseDouble(System.getProperty("qlbs.latitude", "0"));
		double lon = Double.parseDouble(System.getProperty("qlbs.longitude", "0"));
		String data = "lat=" + lat + "&lon=" + lon + "&gps=" + (gpsEnabled ? 1 : 0);
		synchronized (this) {
			deviceData = data.getBytes(StandardCharsets.UTF_8);
		}
		QLBSNotification n = notification;
		if (n != null) {
			n.onLocationNotification(1);
		}
	}

	/** The last location taken, or null before the first. */
	public synchronized byte[] getDeviceData() {
		return deviceData;
	}

	/**
	 * Empty in this stub: startLocation takes one reading from the system properties and reports
	 * it before it returns, so no request is left running to stop.
	 */
	public void stopLocation() {
	}

	public void release() {
		notification = null;
	}
}
