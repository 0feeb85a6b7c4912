/*
 * Each beginDownload call starts a new thread that runs download. download makes a Range request,
 * streams the body into savePath and reports to the handler as it goes. cancel only sets a flag
 * that the copy loop checks between reads, and the message sends that follow the loop check it
 * again.
 */
package com.garbelix.ledou.engine.downloadbrowser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garbelix.ledou.common.http.HttpUtils;
import com.garbelix.ledou.utils.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads the browser package on its own thread, going on from breakPos, and posts to the
 * handler: 1 with the whole size (Bundle long "size"), 2 with the percent in arg1, 3 when done,
 * 4 on an error. A cancelled download posts nothing more.
 */
public class BrowserDownloader {
	private static final String TAG = "BrowserDownloader";

	private static final int MSG_SIZE = 1;
	private static final int MSG_PROGRESS = 2;
	private static final int MSG_FINISH = 3;
	private static final int MSG_ERROR = 4;

	/**
	 * Read by the download thread between reads; nothing here sets it back to false.
	 */
	private volatile boolean mCancelled = false;

	public void beginDownload(final String url, final String savePath, final long breakPos,
			final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				try {
					download(url, savePath, breakPos, handler);
				} catch (Exception e) {
					Logger.w(TAG, "[beginDownload] " + url + " failed: " + e);
					// After cancel, an exception is only logged, so the handler gets no error for
					// a download the caller stopped.
					if (!mCancelled) {
						handler.sendEmptyMessage(MSG_ERROR);
					}
				}
			}
		}.start();
	}

	private void download(String url, String savePath, long breakPos, Handler handler)
			throws IOException {
		HttpURLConnection conn = HttpUtils.getHttpURLConnection(url);
		try {
			conn.setRequestProperty("Range", "bytes=" + breakPos + "-");
			int code = conn.getResponseCode();
			long pos = breakPos;
			// A 200 means the whole package is sent again, so pos restarts at 0 and the file is
			// truncated; a 206 continues from breakPos.
			if (code == HttpURLConnection.HTTP_OK) {
				// the server sent the whole package
				pos = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			int length = conn.getContentLength();
			// The whole size is the resume point plus the body: breakPos 2,000,000 and a
			// 3,000,000-byte body give 5,000,000. An unknown length sends 0, and then no progress
			// messages follow.
			long size = length < 0 ? 0 : pos + length;
			Message msg = handler.obtainMessage(MSG_SIZE);
			Bundle data = new Bundle();
			data.putLong("size", size);
			msg.setData(data);
			handler.sendMessage(msg);

			InputStream in = conn.getInputStream();
			// Appends only when resuming from a nonzero position, so a breakPos of 0 always starts
			// a fresh file.
			FileOutputStream out = new FileOutputStream(savePath, pos > 0);
			try {
				byte[] buffer = new byte[8192];
				int count;
				int percent = -1;
				while (!mCancelled && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					pos += count;
					// Continuing the example, 2,500,000 of 5,000,000 sends arg1 = 50. A message
					// goes out only when the percent changes, and the count starts from the resume
					// point.
					if (size > 0 && (int) (pos * 100 / size) != percent) {
						percent = (int) (pos * 100 / size);
						handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, percent, 0));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (!mCancelled) {
				handler.sendEmptyMessage(MSG_FINISH);
			}
		} finally {
			// The disconnect also runs when the status check throws.
			conn.disconnect();
		}
	}

	public void cancel() {
		mCancelled = true;
	}
}
