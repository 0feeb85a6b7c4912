/*
 * Keeps one ongoing, low-importance notice posted for as long as the service lives and removes it
 * again in onDestroy. Each start command rebuilds the channel and the notice, so starting the
 * service again only refreshes the same notice under NOTICE_ID. Both of the notice's intents open
 * CaptureActivity, and only the cancel action tells them apart.
 */
package com.garbelix.ledou.ui.capture;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garbelix.ledou.R;
import com.garbelix.ledou.ui.CaptureActivity;

/**
 * Screen capture, started from MorePage: while it runs a notice stays up; tapping it opens
 * CaptureActivity over the screen in front, its cancel entry opens CaptureActivity with the action
 * R.string.ACTION_CANCEL_SERVICE, which stops this service.
 */
public class CaptureService extends Service {

	/**
	 * Used by notify in onStartCommand and by cancel in onDestroy; the two must match or the
	 * notice outlives the service.
	 */
	private static final int NOTICE_ID = 12;
	private static final String CHANNEL_ID = "capture";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Creating a channel whose ID already exists adds no second channel, so doing it on every
		// start command is harmless.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.menu_capture),
				NotificationManager.IMPORTANCE_LOW));

		Intent capture = new Intent(this, CaptureActivity.class);
		capture.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent cancel = new Intent(this, CaptureActivity.class);
		cancel.setAction(getString(R.string.ACTION_CANCEL_SERVICE));
		cancel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Request codes 0 and 1 keep the content intent and the action intent as two separate
		// PendingIntents.
		Notification notice = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.menu_capture))
				.setContentText(getString(R.string.capture_start_service))
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, capture, PendingIntent.FLAG_IMMUTABLE))
				.addAction(R.drawable.icon, getString(R.string.capture_stop_service),
						PendingIntent.getActivity(this, 1, cancel, PendingIntent.FLAG_IMMUTABLE))
				.build();
		manager.notify(NOTICE_ID, notice);
		// After the system kills the process, the service is recreated and onStartCommand runs
		// again, possibly with a null intent, which this method never reads.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTICE_ID);
		super.onDestroy();
	}
}
