/*
 * Tracks the DownloadNotification for each download id and keeps a list of ids whose downloads
 * finished; AppEngine registers it as manager id 7. add creates and posts a notification, and
 * remove and cancelAll take notifications off the status bar and out of the map. ongoingTaskSize
 * counts entries whose status is going or preparing.
 */
package com.garbelix.ledou.engine.download;

import android.content.Context;

import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.engine.IManager;
import com.garbelix.ledou.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadNotificationManager implements IManager {
	private static final String TAG = "DownloadNotificationManager";
	private Map<Integer, DownloadNotification> downloadNotifications;
	private Context context;
	private List<Integer> completeNotifications; //store ids of the completed downloading tasks

	public DownloadNotificationManager(Context context) {
		this.context = context;
		downloadNotifications = new HashMap<Integer, DownloadNotification>();
		completeNotifications = new ArrayList<Integer>();
	}

	/**
	 * Adding an existing id replaces the map entry, and because the new notification is posted
	 * under the same id it also replaces the one on screen.
	 */
	public void add(int id, FlashInfo flashInfo, boolean isSucess) {
		DownloadNotification notification = new DownloadNotification(context,
				flashInfo, id, isSucess);
		downloadNotifications.put(id, notification);
	}

	public DownloadNotification get(int id) {
		DownloadNotification notification = null;
		if (downloadNotifications.containsKey(id)) {
			notification = downloadNotifications.get(id);
		}
		return notification;
	}

	/**
	 * The id must be in the map, because get is called on its entry before removal.
	 */
	public void remove(int id) {
		downloadNotifications.get(id).cancelNotification(id);
		downloadNotifications.remove(id);
	}

	/**
	 * Each shown notification is cancelled before the map is cleared, so none stay on screen
	 * without an entry.
	 */
	public void cancelAll() {
		for (int id : downloadNotifications.keySet()) {
			downloadNotifications.get(id).cancelNotification();
		}
		downloadNotifications.clear();
	}

	/**
	 * the task size which be paused or failed could be ignored 
	 * @return number of tasks that are going or preparing to go
	 */
	public synchronized int ongoingTaskSize() {
		int i = 0;
		for (int id : downloadNotifications.keySet()) {
			int status = downloadNotifications.get(id).getStatus();
			if (status == DownloadNotification.DOWNLOAD_GOING
					|| status == DownloadNotification.DOWNLOAD_PREPARE_GOING) {
				i++;
			}
		}
		Logger.d(TAG, "ongoingTaskSize = " + i);
		return i;
	}
	
	/**
	 * Duplicates are kept, and isCompleteTask only checks presence with a linear scan.
	 */
	public void addCompleteTask(int id){
		completeNotifications.add(id);
	}
	
	public boolean isCompleteTask(int id){
		return completeNotifications.contains(id);
	}

	/**
	 * Other code fetches this manager with AppEngine getManager((byte) 7).
	 */
	@Override
	public byte managerId() {
		return 7;
	}
}
