/*
 * Downloads one url into a file for DownloadTaskManager's pool and reports through Task's observer
 * calls. Observers hear started just before the request, progress at each whole percent, then
 * completed or failed from run. download does the HTTP work and throws on any problem. run turns
 * an exception into STATUS_FAILED and a cancel into STATUS_CANCELLED, and it always drops the
 * connection. cancel can come from another thread, which is why the flag, the sizes and the
 * connection are volatile.
 */
package com.garbelix.ledou.engine.download.task;

import com.garbelix.ledou.common.data.DownloadInfo;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.common.http.HttpUtils;
import com.garbelix.ledou.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * A resumable HTTP GET of a url into dir + fileName. A part already on disk is kept and the rest is
 * asked for with a Range header; a name ending in ".tmp" loses that suffix once the file is whole.
 */
public class DownloadTask extends Task {
	private static final String TAG = "DownloadTask";
	private static final String TMP_SUFFIX = ".tmp";

	private String mUrl;
	private String mDir;
	private String mFileName;
	private FlashInfo mFlashInfo;
	/**
	 * Stays -1 until the owner assigns an id. DownloadTaskManager looks tasks up by it, and
	 * getDownloadInfo reports it as the game id.
	 */
	private int mTaskId = -1;
	// bit 1: retry, bit 2: resumed after the network came back
	private int mFlag = 0;
	private volatile long mDownloadedSize = 0;
	private volatile long mTotalSize = 0;
	private String mErrorDesc;
	private volatile boolean mCancelled = false;
	/**
	 * Set only when getResponseCode throws, and reset at the start of each download.
	 */
	private boolean mNoConnection = false;
	/**
	 * Kept so that cancel, called from another thread, can disconnect and break a blocking read.
	 */
	private volatile HttpURLConnection mConnection;

	public DownloadTask(String url, String dir) {
		mUrl = url;
		mDir = dir;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	public FlashInfo getFlashInfo() {
		return mFlashInfo;
	}

	public void setFlashInfo(FlashInfo flashInfo) {
		mFlashInfo = flashInfo;
	}

	public int getTaskId() {
		return mTaskId;
	}

	public void setTaskId(int taskId) {
		mTaskId = taskId;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		mFlag = flag;
	}

	public String getTaskUrl() {
		return mUrl;
	}

	public String getErrorDesc() {
		return mErrorDesc;
	}

	/**
	 * Whether the last run failed without reaching the server.
	 */
	public boolean isNoConnection() {
		return mNoConnection;
	}

	public long getDownloadedSize() {
		return mDownloadedSize;
	}

	public long getTotalSize() {
		return mTotalSize;
	}

	/**
	 * The percent is computed in long before the cast, so 3,000,000 of 6,000,000 bytes gives 50.
	 * An unknown total (-1) or a total of 0 gives 0.
	 */
	public int getProgress() {
		long total = mTotalSize;
		return total > 0 ? (int) (mDownloadedSize * 100 / total) : 0;
	}

	public DownloadInfo getDownloadInfo() {
		DownloadInfo info = new DownloadInfo();
		info.mStatus = mStatus.byteValue();
		info.mGameID = String.valueOf(mTaskId);
		info.mFileName = getFilePath();
		info.mUrl = mUrl;
		info.mDownloadSize = mDownloadedSize;
		info.mTotalSize = mTotalSize;
		info.mData = mFlashInfo != null ? mFlashInfo.flashUrl : null;
		return info;
	}

	/**
	 * Stops the download; the running thread then reports status 6.
	 */
	public void cancel() {
		mCancelled = true;
		HttpURLConnection conn = mConnection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * mDir is joined without a separator, so it must end with one: dir /sdcard/x/ and name a.swf
	 * give /sdcard/x/a.swf.
	 */
	private String getFilePath() {
		return mDir == null ? mFileName : mDir + mFileName;
	}

	@Override
	public void run() {
		try {
			// A cancel that lands before the run starts skips the download and falls through to
			// the cancelled status below.
			if (!mCancelled) {
				download();
			}
		} catch (Exception e) {
			// Exceptions caused by cancel's disconnect are not logged as errors; the cancelled
			// branch below sets the status.
			if (!mCancelled) {
				Logger.w(TAG, "[run] " + mUrl + " failed: " + e);
				mErrorDesc = e.toString();
				mStatus = STATUS_FAILED;
			}
		} finally {
			// mConnection is cleared first, so a later cancel finds null and does not touch a
			// finished connection.
			HttpURLConnection conn = mConnection;
			mConnection = null;
			if (conn != null) {
				conn.disconnect();
			}
		}
		// The flag is reset so the same object can run again. A download that completed before the
		// cancel took effect stays completed.
		if (mCancelled) {
			mCancelled = false;
			if (mStatus.byteValue() != STATUS_COMPLETED) {
				mStatus = STATUS_CANCELLED;
			}
		}
		switch (mStatus.byteValue()) {
		case STATUS_COMPLETED:
			notifyCompleted();
			break;
		case STATUS_FAILED:
		case STATUS_CANCELLED:
			notifyFailed();
			break;
		}
	}

	private void download() throws IOException {
		File file = new File(getFilePath());
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// The length of a file already on disk is the resume point. The Range header below then
		// asks for the bytes from there, for example bytes=1048576- after 1 MB.
		mDownloadedSize = file.exists() ? file.length() : 0;
		mErrorDesc = null;
		mNoConnection = false;
		mStatus = STATUS_STARTED;
		notifyStarted();

		// A null connection throws NullPointerException on the next line, which run reports as
		// STATUS_FAILED without marking the task as having no connection.
		HttpURLConnection conn = HttpUtils.getHttpURLConnection(mUrl);
		mConnection = conn;
		conn.setRequestProperty("Range", "bytes=" + mDownloadedSize + "-");
		int code;
		try {
			// Only a failure to get any response marks the task as having no connection, which
			// DownloadTaskManager turns into MSG_TYPE_NETWORK_NOCONNECT.
			code = conn.getResponseCode();
		} catch (IOException e) {
			mNoConnection = true;
			throw e;
		}
		boolean append = true;
		// A 200 means the server ignored the Range, so the file is rewritten from the start. A 206
		// appends to the part on disk, and any other code fails the run.
		if (code == HttpURLConnection.HTTP_OK) {
			// the server sent the whole file
			append = false;
			mDownloadedSize = 0;
		} else if (code != HttpURLConnection.HTTP_PARTIAL) {
			throw new IOException("HTTP " + code);
		}
		int length = conn.getContentLength();
		// Content length counts only the bytes still to come, so the whole size adds the resume
		// point: 1,000 bytes on disk plus a 4,000-byte body gives 5,000. An unknown length gives
		// -1.
		mTotalSize = length < 0 ? -1 : mDownloadedSize + length;
		mStatus = STATUS_RUNNING;
		notifyProgress();

		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file, append);
		try {
			byte[] buffer = new byte[8192];
			int count;
			int progress = getProgress();
			// The cancel flag is checked before each read; a read blocked in the socket is broken
			// by cancel's disconnect instead.
			while (!mCancelled && (count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				mDownloadedSize += count;
				// Observers are notified only when the whole percent changes, so a download yields
				// at most about 100 progress calls.
				if (getProgress() != progress) {
					progress = getProgress();
					notifyProgress();
				}
			}
		} finally {
			out.close();
			in.close();
		}
		if (mCancelled) {
			return;
		}
		// With an unknown length, the bytes received become the total. With a known length, a
		// short body fails the run, and the part on disk stays there for the next resume.
		if (mTotalSize < 0) {
			mTotalSize = mDownloadedSize;
		} else if (mDownloadedSize != mTotalSize) {
			throw new IOException("incomplete: " + mDownloadedSize + "/" + mTotalSize);
		}
		// For a.swf.tmp the finished file becomes a.swf, and any existing a.swf is deleted first
		// so the rename has a free target. mFileName is then updated, so getFilePath and
		// getDownloadInfo report the final name.
		if (mFileName.endsWith(TMP_SUFFIX)) {
			String name = mFileName.substring(0, mFileName.length() - TMP_SUFFIX.length());
			File done = new File(file.getParentFile(), name);
			done.delete();
			if (!file.renameTo(done)) {
				throw new IOException("rename failed: " + done);
			}
			mFileName = name;
		}
		mStatus = STATUS_COMPLETED;
	}
}
