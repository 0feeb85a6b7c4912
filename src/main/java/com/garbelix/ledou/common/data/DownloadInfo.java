/*
 * Mutable record of one download: a status byte, game id, file name, URL, downloaded and total
 * sizes, and an extra data string.
 */
package com.garbelix.ledou.common.data;

public class DownloadInfo {

	public byte mStatus;
	public String mGameID;
	public String mFileName;
	public String mUrl;
	public long mDownloadSize;
	public long mTotalSize;
	public String mData;

}
