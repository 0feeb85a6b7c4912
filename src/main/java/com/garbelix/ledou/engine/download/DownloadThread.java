/*
 * Runs one HTTP transfer on its own thread and reports the outcome to a Handler as Message
 * objects. startDownloadRes POSTs a byte array and hands back the response bytes.
 * startDownloadFile resumes a ranged GET into a file and sends progress percentages along the way.
 * Each start method stores its arguments in fields and then calls start(), so run reads them on
 * the new thread. cancel sets a flag that the worker checks between chunks and before sending a
 * resource result.
 */
package com.garbelix.ledou.engine.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.common.http.HttpUtils;
import com.garbelix.ledou.utils.Logger;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.zip.GZIPOutputStream;

public class DownloadThread extends Thread {
    private static final String TAG = "DownloadThread";

    private Handler mHandler;
    private String mUrl;
    private String mIMTTSavePath;
    private String mContentType;
    private byte[] mData;
    private String mQua;
    private String mQuid;
    /**
     * Message.what of the success message in either mode.
     */
    private int mMsgType;
    /**
     * Message.what of progress messages; the value 0 turns progress messages off in
     * downloadFileByRange.
     */
    private int mMsgProgress;
    /**
     * Bundle key under which the response bytes are stored in resource mode.
     */
    private String mBundleDataKey;
    /**
     * Copied into arg1 of the resource-mode result, both on success and on failure.
     */
    private int mGameId;
    private int mDownloadType;
    private final int DOWNLOAD_TYPE_RES = 0;
    private final int DOWNLOAD_TYPE_FILE = 1;
    /**
     * Byte offset the file download resumes from; it becomes the start of the Range header.
     */
    private long iBreakPointPos = 0;
    /**
     * Assigned by startDownloadRes and put under the key "handle" in both kinds of success bundle.
     */
    private Serializable mSerializable;
    /**
     * Set by cancel from another thread; once true, no resource result is sent and the file loop
     * stops after the current chunk.
     */
    private boolean mCanceled;

    public void startDownloadRes(String url, String contentType, byte[] data,
            String qua, String quid, Handler handler, int msgType,
            String bundleDataKey,
            String urlSecond, int ploader, Serializable ser, String savePath) {
        // Delegates with game id "-1", so the result message carries arg1 = -1.
        startDownloadRes("-1", url, contentType, data, qua, quid, handler, msgType, bundleDataKey, ser);
    }

    public void startDownloadRes(String gameId, String url, String contentType, byte[] data,
            String qua, String quid, Handler handler, int msgType,
            String bundleDataKey, Serializable ser) {
        Logger.d(TAG, "[startDownloadRes]start-----" + gameId);
        // gameId must be a decimal integer string: parseInt throws NumberFormatException here, on
        // the caller's thread, before the worker starts.
        this.mGameId = Integer.parseInt(gameId);
        mDownloadType = DOWNLOAD_TYPE_RES;
        this.mUrl = url;
        mContentType = contentType;
        mData = data;
        this.mQua = qua;
        this.mQuid = quid;
        this.mHandler = handler;
        this.mMsgType = msgType;
        this.mBundleDataKey = bundleDataKey;
        this.mSerializable = ser;
        this.mCanceled = false;
        // A Thread may be started only once, so each DownloadThread serves a single request; a
        // second start call throws IllegalThreadStateException.
        this.start();
    }

    public void startDownloadFile(String url, String savePath, long bkpoint,
            String qua, String quid, Handler handler, int msgType,
            int msgProgress, String bundleDataKey) {
        Logger.d(TAG, "[startDownloadFile]start-----");
        this.mDownloadType = DOWNLOAD_TYPE_FILE;
        this.mUrl = url;
        this.mIMTTSavePath = savePath;
        this.mQua = qua;
        this.mQuid = quid;
        this.mHandler = handler;
        this.mMsgType = msgType;
        this.mMsgProgress = msgProgress;
        this.mBundleDataKey = bundleDataKey;
        this.iBreakPointPos = bkpoint;
        this.mCanceled = false;
        this.start();
    }
    
    @Override
    public void run() {
        if (mDownloadType == DOWNLOAD_TYPE_RES) {
            Logger.i(TAG, "[DOWNLOAD_TYPE_RES][run]mUrl:" + mUrl + " mData:" + mData
                    + " mQua:" + mQua + " mQuid:" + mQuid + " mMsgType:" + mMsgType +" mBundleDataKey:"+mBundleDataKey);

            byte[] returndata = downloadData(mUrl, mContentType, mData, mQua, mQuid);

            // Nothing is sent after cancel, so the handler never sees a result for a canceled
            // resource request.
            if (!mCanceled) {
                Message msg = new Message();

                // downloadData returns null on any exception, and an empty body is treated the
                // same way: both become what = -1 with no bundle.
                if (returndata == null || returndata.length == 0) {
                    Logger.i(TAG, "[DOWNLOAD_TYPE_RES] return data is null, MSG_TYPE_NETWORK_CONNECT_FAILED");
                    msg.what = -1;
                } else {
                    msg.what = mMsgType;
                    Bundle dataBundle = new Bundle();
                    dataBundle.putSerializable("handle", mSerializable);
                    dataBundle.putByteArray(mBundleDataKey, returndata);
                    msg.setData(dataBundle);
                    Logger.i(TAG, "!run passed DOWNLOAD_TYPE_RES, send mMsgType:"+mMsgType+",mIMTTSavePath"+mIMTTSavePath);
                }

                msg.arg1 = mGameId;
                mHandler.sendMessage(msg);
            }
        } else if (mDownloadType == DOWNLOAD_TYPE_FILE) {
            Logger.i(TAG, "--mUrl:"+mUrl);
            Logger.i(TAG, "--mIMTTSavePath:"+mIMTTSavePath);
            
            Message msg = new Message();
            // No message is sent here on failure, because downloadFileByRange has already sent
            // what = 4 with the HTTP code.
            int returnCode = downloadFileByRange(mUrl, mIMTTSavePath,iBreakPointPos, mQua, mQuid);
            if(returnCode != 0){
                Logger.i(TAG, "[DOWNLOAD_TYPE_FILE] downfile failed code = "+returnCode);
            }else{
                // A cancel inside downloadFileByRange also returns 0, so this success message
                // follows a canceled file download too.
                msg.what = mMsgType;
                Bundle dataBundle = new Bundle();
                dataBundle.putString("urlSecond", mUrl);
                dataBundle.putSerializable("handle", mSerializable);
                dataBundle.putString("savePath", mIMTTSavePath);
                msg.setData(dataBundle);
                
                Logger.i(TAG, "!run passed DOWNLOAD_TYPE_FILE, send mMsgType:"+mMsgType+",mIMTTSavePath"+mIMTTSavePath);
                mHandler.sendMessage(msg);
            }
        }
    }
	//下载资源时不分包
    public byte[] downloadData(String sUrl, String contentType, byte[] data,
            String qua, String quid) {
        // POSTs data on the calling thread and returns the whole response body. It returns null
        // when anything throws, including a null data array, since its length is read inside the
        // try.
        Logger.i(TAG, "[downloadData]sUrl:" + sUrl + " qua:" + qua + " quid:"
                + quid);

        byte[] dat = null;
        HttpURLConnection httpUrlConnection = HttpUtils
                .getHttpURLConnection(sUrl);
        
        String tmpcontentType;
        try {
            // An empty type falls back to multipart; otherwise a leading "Content-Type: " is
            // stripped, so "Content-Type: text/xml" is sent as "text/xml".
            if (TextUtils.isEmpty(contentType))
                tmpcontentType = "application/multipart-formdata";
            else
                tmpcontentType = contentType.replace("Content-Type: ", "");
    
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setConnectTimeout(25000);
            httpUrlConnection.setRequestProperty("Content-Type", tmpcontentType);
            httpUrlConnection.setRequestProperty("Q-UA", qua);
            httpUrlConnection.setRequestProperty("Q-GUID", quid);
    
            httpUrlConnection.setUseCaches(false);
    
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setReadTimeout(10000);
            Logger.i(TAG, "[httpContect][httpPost]data.length = " + data.length);

            // Bodies under 512 bytes go out raw. A 600-byte body is gzip-compressed and flagged
            // with Content-Encoding, and the request also advertises that it accepts gzip
            // responses.
            if (data.length < 512) {
                httpUrlConnection.connect();
                OutputStream os = httpUrlConnection.getOutputStream();
                DataOutputStream dout = new DataOutputStream(os);
                dout.write(data);
                dout.flush();
                dout.close();
            } else {
                httpUrlConnection.setRequestProperty("Accept-Encoding", "gzip");
                httpUrlConnection.setRequestProperty("Content-Encoding", "GZIP");
                httpUrlConnection.connect();
                GZIPOutputStream gzout = new GZIPOutputStream(
                        httpUrlConnection.getOutputStream());
                gzout.write(data, 0, data.length);
                // finish completes the gzip stream with its trailer before close releases the
                // connection's output stream.
                gzout.finish();
                gzout.close();
            }
            Logger.i(TAG, "httpUrlConnection readtime out = "
                    + httpUrlConnection.getReadTimeout());
            // getInputStream throws for HTTP error statuses, which lands in the catch and yields
            // null.
            InputStream in = httpUrlConnection.getInputStream();
            dat = HttpUtils.InputStreamToByte(in);

            Logger.i(TAG, "[httpContect][httpPost]less than 512-----7");
            httpUrlConnection.disconnect();
            
            Logger.i(TAG, "[httpContect][httpPost]dat.length:" + dat.length);
            // The response code is read only for logging, and a failure here is caught on its own
            // so the body already read is still returned.
            try {
                Logger.i(TAG,
                        "[httpPost]ResponseCode--1:"
                                + httpUrlConnection.getResponseCode());
            } catch (Exception eee) {
                Logger.e(TAG,
                        "[httpPost]Exception--2:" + eee.getMessage());
            }
        } catch (Exception e) {
        	try {
        		Logger.i(TAG,
        				"[httpPost]ResponseCode--3:"
        						+ httpUrlConnection.getResponseCode());
        	} catch (Exception eee) {
        		Logger.e(TAG,
        				"[httpPost]Exception--4:" + eee.getMessage());
        	}
        	e.printStackTrace();
        	Logger.e(TAG,
        			"[httpPost]Exception--5:" + e.getMessage());
        	dat = null;
        }

        return dat;
    }

    /**
     * Appends from byte bkPoint to the end of filePath, or rewrites the file when the server ignores
     * the range (200). Returns 0 on success or cancel, 1 on any exception after notifying the
     * handler with what = 4 and arg1 = the HTTP code seen so far (0 if none).
     */
    private int downloadFileByRange(String sUrl, String filePath, long bkPoint, String qua, String quid) {
        Logger.i(TAG, "[downloadFileByRang]sUrl:" + sUrl + ",filePath:" + filePath + ",bkPoint:" + bkPoint + ",qua:" + qua + ",quid:" + quid);

        int code = 0;
        HttpURLConnection mHttpURLConnection = HttpUtils.getHttpURLConnection(sUrl);
        InputStream mInputStream;
        OutputStream mOutputStream;
        try {
            mHttpURLConnection.setRequestProperty("Q-UA", qua);
            mHttpURLConnection.setRequestProperty("Q-GUID", quid);
            mHttpURLConnection.setRequestProperty("M-GUID", AppInfo.getSMGUID());
            mHttpURLConnection.setRequestProperty("Accept", "*/*");
            // Open-ended range from bkPoint: with bkPoint 1000 the header is "bytes=1000-", asking
            // for everything after the first 1000 bytes.
            mHttpURLConnection.addRequestProperty("Range", "bytes=" + bkPoint + "-");

            // Reading the code sends the request; if this throws, code stays 0, and that 0 is what
            // the error message carries.
            code = mHttpURLConnection.getResponseCode();
            // A 200 answer to a ranged request carries the whole file, so writing starts over.
            boolean restart = code == HttpURLConnection.HTTP_OK && bkPoint > 0;
            if (restart) {
                bkPoint = 0;
            }
            int contentlength = mHttpURLConnection.getContentLength();
            Logger.i(TAG, "[httpDownload] contentLength = " + contentlength);
            Logger.i(TAG, "[httpDownload] response code = " + code);

            // Expected final size: with bkPoint 1000 and a 206 body of 3000 bytes, fileSize is
            // 4000; after a restart bkPoint is 0, so fileSize equals the content length.
            long fileSize = contentlength + bkPoint;
            Logger.i(TAG, "[httpDownload] fileSize = " + fileSize);

            mHttpURLConnection.connect();
            mInputStream = mHttpURLConnection.getInputStream();
            // Append mode keeps the bytes written by earlier attempts, matching the range
            // requested; the file is rewritten when the server sent the whole file instead.
            mOutputStream = new FileOutputStream(filePath, !restart);

            byte[] data = new byte[1024];
            int count;
            while ((count = mInputStream.read(data)) != -1) {
                Logger.i(TAG, "[httpDownload] write data to file,size = " + count);
                double progress;
                // bkPoint now counts bytes on disk: after the first 1024-byte chunk of the example
                // it is 2024, giving progress 2024/4000*100 = 50.6, sent as arg1 50.
                bkPoint = bkPoint + count;
                if (mMsgProgress != 0) {
                    Message msgProgress = Message.obtain();
                    progress = ((bkPoint * 1.0) / fileSize) * 100;

                    msgProgress.what = mMsgProgress;
                    msgProgress.arg1 = (int) (progress);
                    mHandler.sendMessage(msgProgress);
                }
                mOutputStream.write(data, 0, count);
                
                // The chunk just read is written before the cancel check, so every byte counted in
                // bkPoint is in the file.
                if(mCanceled)
                    break;
            }
            mOutputStream.flush();
            mOutputStream.close();

            mInputStream.close();
            mHttpURLConnection.disconnect();
            // A body that ends before its Content-Length is a failed download, not a finished one.
            if (!mCanceled && contentlength >= 0 && bkPoint != fileSize) {
                // The thrown IOException goes to the catch below, so a short body is reported like
                // a network error, with what = 4. An unknown length (-1) skips this check.
                throw new IOException("download ended at " + bkPoint + " of " + fileSize);
            }
        } catch (Exception e) {
            // arg1 holds the HTTP status seen before the failure, for example 206, or 0 when no
            // response arrived.
            Message errMessage = Message.obtain();
            errMessage.what = 4;
            errMessage.arg1 = code;
            mHandler.sendMessage(errMessage);

            Logger.w(TAG, "[download]code:" + code + " Exception:" + e.getMessage());

            return 1;
        }
        return 0;
    }

    public void cancel() {
        // Only sets the flag; a request already blocked in a read goes on until that read returns.
        if (!mCanceled)
            mCanceled = true;
    }
    
    
}
