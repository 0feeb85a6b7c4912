/*
 * Builds managers on demand by id and caches each one, so repeated lookups with the same id return
 * the same object until it is released. The context passed in is used only when an instance is
 * first created. An id without a matching case yields null.
 */
package com.garbelix.ledou.engine;

import android.annotation.SuppressLint;
import android.content.Context;

import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.engine.download.DownloadManager;
import com.garbelix.ledou.engine.download.DownloadNotificationManager;
import com.garbelix.ledou.engine.location.LocationManager;
import com.garbelix.ledou.engine.network.NetworkManager;
import com.garbelix.ledou.engine.statistics.StatisticsManager;
import com.garbelix.ledou.ui.ActivityManager;
import com.garbelix.ledou.ui.floatwin.FloatWinManager;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ManagerFactory {
	/**
	 * Keyed by the IManager id constants, with at most one instance per id.
	 */
	private transient Map<Byte, IManager> mManagerMap = null;
	
	protected ManagerFactory() {
		mManagerMap = new HashMap<Byte, IManager>();
	}
	
	protected IManager getManager(Context context, byte mId) {
		IManager iManager = mManagerMap.get(mId);
		// A null entry, whether absent or stored, triggers a build.
		if (iManager == null) {
			switch (mId) {
			case IManager.STA_ID:{
				iManager = new StatisticsManager();
				break;
			}
			case IManager.DB_ID:{
				// Passes the application context rather than the caller's context.
				iManager = DBManager.getInstance(context.getApplicationContext());
				break;
			}
			case IManager.LOC_ID:{
				iManager = new LocationManager(context);
				break;
			}
			case IManager.DOWNLOAD_ID:{
				iManager = new DownloadManager();
				break;
			}
			case IManager.NOTIFICATION_ID:{
				iManager = new DownloadNotificationManager(context);
				break;
			}
			case IManager.DOWNLOADFLOATWIN_ID:{
				iManager = new FloatWinManager(context);
				break;
			}
			case IManager.ACTIVITY_ID:{
				iManager = new ActivityManager();
				break;
			}
			case IManager.NETWORK_ID:{
				iManager = new NetworkManager();
				break;
			}
			default:
				break;
			}
			// Stored even when it is null for an unknown id.
			mManagerMap.put(mId, iManager);
		}
		return iManager;
	}
	
	protected void releaseManager(byte mId) {
		// After removal, the next getManager call for this id builds a new instance.
		if (mManagerMap.containsKey(mId)) {
			mManagerMap.remove(mId);
		}
	}
}
