/*
 * Hands a download result to DownloadService by starting it with an intent that carries the game
 * ID, the FlashInfo and the success flag under DownloadNotification's keys. No notice is built
 * here.
 */
package com.garbelix.ledou.ui.floatwin;

import android.content.Context;
import android.content.Intent;

import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.download.DownloadNotification;
import com.garbelix.ledou.engine.download.DownloadService;

/**
 * Tells the user about finished and failed downloads through DownloadService's notices.
 */
public class DownloadMessageBoxManager {

	public void sendNotification(int gameId, FlashInfo flashInfo, boolean isSuccess) {
		// Taken from the engine, so callers need no context of their own.
		Context context = AppEngine.getInstance().getContext();
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(DownloadNotification.PARAM_FLAG, DownloadService.SERVICE_FLAG_DOWNLOAD);
		intent.putExtra(DownloadNotification.PARAM_ID, gameId);
		// This putExtra call compiles only if FlashInfo is Parcelable or Serializable.
		intent.putExtra(DownloadNotification.PARAM_FLASHINFO, flashInfo);
		intent.putExtra(DownloadNotification.PARAM_ISSUCESS, isSuccess);
		context.startService(intent);
	}
}
