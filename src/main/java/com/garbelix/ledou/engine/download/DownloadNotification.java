/*
 * Builds and shows one status-bar notification per download id. It uses the download_notification
 * layout, shows the game's icon from the download table when there is one, and opens MainActivity
 * with the id and success flag when tapped. The constructor posts the notification at once, and
 * later calls re-post or cancel it under the same id.
 */
package com.garbelix.ledou.engine.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.garbelix.ledou.R;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.db.DownloadTableManager;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.ui.MainActivity;

public class DownloadNotification {

	/**
	 * Progress step, in percent points, that must be exceeded before updateNotification re-posts.
	 */
	private static final byte REFRESH_DIS = 5;
	private Bitmap iconBitmap;

	public static final String PARAM_STATUS = "param_status";
	public static final String PARAM_PROGRESS = "param_progress";
	public static final String PARAM_FLAG = "param_flag";
	public static final String PARAM_FLASHINFO = "param_flashinfo";
	public static final String PARAM_TOAST = "param_toast";
	public static final String PARAM_ID = "param_id";
	public static final String PARAM_ISSUCESS = "param_issucess";

	public static final int DOWNLOAD_PREPARE_GOING = 0x05;
	public static final int DOWNLOAD_PAUSE = 0x01;
	public static final int DOWNLOAD_GOING = 0x02;
	public static final int DOWNLOAD_FRONT = 0x03;
	public static final int DOWNLOAD_FAILED = 0x04;

	/**
	 * Stays empty when no FlashInfo is given; it is the notification's ticker text and what
	 * getFileName returns.
	 */
	private String gameName = "";

	private int progress;
	private NotificationManager manager;
	private Notification notification;
	private Intent intent;
	private int id;
	private Context context;
	private FlashInfo mFlashInfo;
	private int status;
	private boolean isSucess;
	private PendingIntent pIntent;

	public DownloadNotification(Context context, FlashInfo flashInfo, int id,
			boolean isSucess) {
		this.context = context;
		if (flashInfo != null) {
			this.gameName = flashInfo.gameName;
			mFlashInfo = flashInfo;
		}
		this.isSucess = isSucess;
		this.id = id;
		sendNotification();
	}

	/**
	 * Reads the icon through the "download" table of AppEngine manager 4, keyed by the id as a
	 * string, so that manager must be registered first.
	 */
	public void sendNotification() {

		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		DownloadTableManager mDBHelper = (DownloadTableManager) ((DBManager) AppEngine
				.getInstance().getManager((byte) 4))
				.getTableManager("download");

		iconBitmap = mDBHelper.queryGameIcon(String.valueOf(id));

		intent = new Intent(context, MainActivity.class);
		intent.setAction("com.garbelix.ledou.action.NOTIFICATION");

		intent.putExtra(PARAM_ID, id);
		intent.putExtra(PARAM_ISSUCESS, isSucess);

		RemoteViews remoteViews = new RemoteViews(context
				.getApplicationContext().getPackageName(),
				R.layout.download_notification);

		notification = new Notification(R.drawable.icon, gameName, System.currentTimeMillis());
		notification.contentView = remoteViews;

		// The request code is the download id and FLAG_UPDATE_CURRENT refreshes extras, so each
		// download keeps its own tap action and reposting an id updates its extras.
		pIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		if (iconBitmap != null) {
			notification.contentView.setImageViewBitmap(R.id.download_icon,
					iconBitmap);
		} else {
			notification.contentView.setImageViewResource(R.id.download_icon,
					R.drawable.default_desk_icon);
		}

		notification.contentIntent = pIntent;
		notify(0);
	}

	/**
	 * Re-posts only when progress is more than 5 above the stored value or is above 90. With a
	 * stored 0, a progress of 6 re-posts and 5 does not, while 91 and up always re-post.
	 */
	public void updateNotification(int progress) {
		if (progress - this.progress > REFRESH_DIS || progress > 90) {
			notify(progress);
		}
	}

	/**
	 * Posting again under the same id replaces the shown notification rather than adding a new
	 * one.
	 */
	private void notify(int progress) {
		manager.notify(id, notification);
	}

	public void cancelNotification() {
		manager.cancel(id);
	}

	/**
	 * Cancels whatever notification holds the given id, which need not be this one.
	 */
	public void cancelNotification(int id) {
		manager.cancel(id);
	}

	public int getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public String getFileName() {
		return gameName;
	}
}
