/*
 * Started service that acts on commands carried in the PARAM_FLAG extra. The download flag adds a
 * notification through the DownloadNotificationManager from AppEngine manager 7, and the toast
 * flag shows a long toast with the PARAM_TOAST text. The brought-to-app flag, a null intent and
 * any other flag change nothing. It also holds a DownloadFloatWin that other code sets and reads.
 */
package com.garbelix.ledou.engine.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.Toast;

import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.ui.floatwin.DownloadFloatWin;
import com.garbelix.ledou.utils.Logger;

public class DownloadService extends Service {
	private static final String TAG = "DownloadService";
	public static final String RECEIVER_ACTION = "com.garbelix.ledou.download.action";
	public static final int RECEIVER_REQUEST_CODE = 111111;
	public static final String SERVICE_FLAG_DOWNLOAD = "com.garbelix.ledou.flag.download";
	public static final String SERVICE_FLAG_TOAST = "com.garbelix.ledou.flag.toast";
	public static final String SERVICE_FLAG_BROUGHTTOAPP = "com.garbelix.ledou.flag.broughttoapp";
	private float mTouchStartX;
	private float mTouchStartY;
	private float x;
	private float y;
	WindowManager wm = null;
	WindowManager.LayoutParams wmParams = null;
	DownloadFloatWin mDownloadFloatWin = null;


	/**
	 * Returns null, so the service cannot be bound and works only through start commands.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d(TAG, "[onCreate]" + this);
	}

	public void setFloatWin(DownloadFloatWin floatWin) {
		mDownloadFloatWin = floatWin;
	}

	public DownloadFloatWin getFloatWin() {
		return mDownloadFloatWin;
	}

	@Override
	public synchronized void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Logger.d(TAG, "[onStart] " + " startId=" + startId + " " + this);
		if (intent != null
				&& SERVICE_FLAG_DOWNLOAD.equals(intent
						.getStringExtra(DownloadNotification.PARAM_FLAG))) {
			DownloadNotificationManager dl = (DownloadNotificationManager) (AppEngine
					.getInstance()
					.getManager((byte) 7));


			// The flag matched, so extras exist here; a missing id reads as 0, a missing success
			// flag as false, and a missing FlashInfo as null, which leaves the notification with
			// an empty name.
			dl.add(intent.getExtras().getInt(DownloadNotification.PARAM_ID),
					(FlashInfo) intent.getExtras().getSerializable(
							DownloadNotification.PARAM_FLASHINFO), intent
							.getExtras().getBoolean(
									DownloadNotification.PARAM_ISSUCESS));

		}else if (intent != null && SERVICE_FLAG_BROUGHTTOAPP.equals(intent
						.getStringExtra(DownloadNotification.PARAM_FLAG))) {
			// nothing to do for this flag
		} else if (intent != null
				&& SERVICE_FLAG_TOAST.equals(intent
						.getStringExtra(DownloadNotification.PARAM_FLAG))) {
			Logger.d(TAG, "[onStart]  SERVICE_FLAG_TOAST");
			Toast.makeText(this,
					intent.getStringExtra(DownloadNotification.PARAM_TOAST),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "[onDestroy]" + this);
	}
}
