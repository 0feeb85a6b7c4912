/*
 * Makes one blocking POST. run sends mBody to mUrl, keeps the whole body of a 200 response in
 * mResponseData, and tells observers the outcome. The type given to the constructor is stored in
 * mTaskType.
 */
package com.garbelix.ledou.engine.download.task;

import com.garbelix.ledou.common.http.HttpUtils;
import com.garbelix.ledou.utils.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * POSTs a WUP packet to a url and keeps the response bytes. run() works on the caller's thread:
 * when it returns, mStatus is 3 (done) or 5 (failed).
 */
public class WUPTask extends Task {
	private static final String TAG = "WUPTask";

	private String mUrl;
	private byte[] mBody;
	private byte[] mResponseData;

	public WUPTask(String url, byte type, byte[] body) {
		mUrl = url;
		mTaskType = type;
		mBody = body;
	}

	public byte[] getResponseData() {
		return mResponseData;
	}

	@Override
	public void run() {
		mStatus = STATUS_STARTED;
		notifyStarted();
		HttpURLConnection conn = null;
		try {
			conn = HttpUtils.getHttpURLConnection(mUrl);
			conn.setRequestMethod("POST");
			// Allows 25 s to connect and 10 s per read. A timeout throws and ends the task as
			// STATUS_FAILED.
			conn.setConnectTimeout(25000);
			conn.setReadTimeout(10000);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/multipart-formdata");
			OutputStream os = conn.getOutputStream();
			os.write(mBody);
			os.close();
			int code = conn.getResponseCode();
			// Any status other than 200 is a failure and leaves mResponseData as it was.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			mResponseData = HttpUtils.InputStreamToByte(conn.getInputStream());
			mStatus = STATUS_COMPLETED;
		} catch (Exception e) {
			Logger.w(TAG, "[run] " + mUrl + " failed: " + e);
			mStatus = STATUS_FAILED;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Observers are told the outcome only after finally has closed the connection.
		if (mStatus.byteValue() == STATUS_COMPLETED) {
			notifyCompleted();
		} else {
			notifyFailed();
		}
	}
}
