/*
 * Gets the local file path for a flash URL from the engine's download manager, so the rule lives
 * in one place.
 */
package com.garbelix.ledou.utils;

import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.IManager;
import com.garbelix.ledou.engine.download.DownloadManager;

public class UrlUtility {

	/**
	 * The local swf path of a flash URL, by the download manager's rule.
	 */
	public static String calcPath(String flashUrl) {
		// The cast requires the manager registered under DOWNLOAD_ID to be a DownloadManager.
		return ((DownloadManager) AppEngine.getInstance().getManager(IManager.DOWNLOAD_ID))
				.calcPath(flashUrl);
	}
}
