/*
 * Requests a flash game file from a packet-based service and then stores or forwards what comes
 * back. initDownload stores the FlashInfo and the caller's Handler, then BgInteraction encodes a
 * getFlashFile request for imtt URLs and hands it to a new DownloadThread, which reports back
 * through mDownloadHandler. That handler forwards network failures to the caller's Handler and
 * passes successful replies to handleFlashDownloadData. handleFlashDownloadData decodes the
 * length-prefixed reply, then either writes inline file data to a path from calcPath or posts a
 * separate download URL to the caller. mFlashInfo, mHandler and mDownloadThread are shared across
 * these steps.
 */
package com.garbelix.ledou.engine.download;

import FGC.FlashFileReq;
import FGC.FlashFileRsp;
import FGC.FlashResListReq;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.engine.flash.FlashTrack;
import com.garbelix.ledou.utils.Logger;
import com.qq.jce.wup.ObjectCreateException;
import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.JceOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadBgInteraction {
	private static final String TAG = "DownloadBgInteraction";

	/**
	 * Modes for mBrowserDownloadFlashType; it starts at RESET (0), and the non-imtt branch of
	 * BgInteraction sets INITDONW (2).
	 */
	private static int DONWLOAD_FLASH_TYPE_RESET = 0;
	private static int DONWLOAD_FLASH_TYPE_MAINVER = 1;
	private static int DONWLOAD_FLASH_TYPE_INITDONW = 2;

	private static String BOUNDLE_DATA_KEY_DOWNLOAD_FLASH = "DOWNLOAD_FLASH";
	private static String BOUNDLE_DATA_KEY_DOWNLOAD_MOVIE_IMTT = "DOWNLOAD_MOVIE_IMTT";
	private static String BOUNDLE_DATA_KEY_DOWNLOAD_MOVIE_IMTTS = "DOWNLOAD_MOVIE_IMTTS";
	private static String BOUNDLE_DATA_KEY_DOWNLOAD_MOVIE_HTTP = "DOWNLOAD_MOVIE_HTTP";

	/**
	 * Set by handleFlashDownloadData to the calcPath result where inline file data is written;
	 * null until then.
	 */
	private String mFlashFilePath;
	private String mFlashTempPath;
	/**
	 * Base directory for saved files, read once when the object is created; calcPath appends names
	 * to it without adding a separator, so it must end with one for files to land inside it.
	 */
	private String mFlashDownPath = AppInfo.flashDownPath;
	FlashInfo mFlashInfo;
	private FlashFileRsp mFlashFileRspForInitDown;

	private String mSwfDownLoadPath_tmp = null;
	private String mSwfLocalPath = null;
	/**
	 * Game name from the last reply with newlines removed, or a single space when the reply
	 * carries none.
	 */
	private String mGameName = " ";
	Handler mHandler = null;
	/**
	 * The pending request, if any; it is set when a request starts and cleared when its result
	 * arrives, so cancel() only reaches a request still in flight.
	 */
	private DownloadThread mDownloadThread = null;


	private int mBrowserDownloadFlashType = DONWLOAD_FLASH_TYPE_RESET;

	private final int MSG_TYPE_PLAY_SWF_IMMEDIATELY = 0;
	private final int MSG_TYPE_PRE_PLUGIN_DESTROYED = 1;
	/**
	 * This is the only public message code, and failures are forwarded to the caller's Handler
	 * under this same value, -1.
	 */
	public static final int MSG_TYPE_NETWORK_CONNECT_FAILED = -1;
	private final int MSG_TYPE_DOWNLOAD_FLASH = 3;
	private final int MSG_TYPE_DOWNLOAD_MOVIE_IMTT = 4;
	private final int MSG_TYPE_DOWNLOAD_MOVIE_IMTTS = 5;
	private final int MSG_TYPE_DOWNLOAD_MOVIE_HTTP = 6;
	private final int MSG_TYPE_DOWNLOAD_MOVIE_IMTT_FILE = 7;
	private final int MSG_TYPE_DOWNLOAD_MOVIE_HTTP_FILE = 8;
	private final int MSG_TYPE_DOWNLOAD_MOVIE_HTTP_USECACHE = 9;
	private final int MSG_TYPE_DESTROY = 10;
	private final int MSG_TYPE_SHOWINPUT = 11;
	private final int MSG_RESUMETASKERROR = 12;

	/**
	 * A null flashInfo returns at once without storing the handler or starting anything; hd must
	 * be non-null because replies are posted to it.
	 */
	public void initDownload(FlashInfo flashInfo, Handler hd) {
		if (flashInfo != null) {
			this.mFlashInfo = flashInfo;
			this.mHandler = hd;
		}else {
			return;
		}
		this.BgInteraction();
		return;
	}

	/**
	 * mkdir creates only the last level of the temp directory, while mkdirs also creates missing
	 * parents of the download directory; an existing directory is left as it is.
	 */
	private void ensurePath() {
		File subpath = new File(mFlashTempPath);
		if (!subpath.exists()) {
			subpath.mkdir();
		}
		File savepath = new File(mFlashDownPath);
		if (!savepath.exists()) {
			savepath.mkdirs();
		}
	}

	public String calcPath(String url) {
		Logger.d(TAG, "[calcPath]--------------------url:" + url);
		String savedFileNme = null;
		if (TextUtils.isEmpty(url)) {
			Logger.w(TAG, "[calcPath]url is null or empty, url:" + url);
			return null;
		} else if (url.startsWith("http")) {
			savedFileNme = new StringBuilder(String.valueOf(mFlashDownPath)).append(
					String.valueOf(url.hashCode())).append(".swf").toString();
		} else {
			savedFileNme = new StringBuilder(String.valueOf(mFlashDownPath)).append(
					url.replaceAll(":", "_").replaceAll("/", "_")).toString();
			Logger.d(TAG, "calPath result = " + savedFileNme);
		}
		return savedFileNme;

	}

	/**
	 * Synchronized so two calls cannot build and start requests at the same time. A URL starting
	 * with "imtt" takes the packet request path, and every other URL only records the download
	 * type here. A null flashUrl does nothing.
	 */
	private synchronized void BgInteraction() {
		if (mFlashInfo.flashUrl != null) {
			if (mFlashInfo.flashUrl.startsWith("imtt")) {// imtt or imtts
				try {
					Logger.d(TAG, "[startPlaySwf][imtt]imtt download");
					byte[] imttPostData1;
					JceOutputStream _os = new JceOutputStream();
					FlashFileReq mFlashFileReq = new FlashFileReq();
					UniPacket mUniPacket = new UniPacket();
					// The getFlashFile request uses UTF-8 names, servant "fgc" and request id 1,
					// and carries the game URL and the app's formatted version.
					mUniPacket.setEncodeName("UTF-8");
					mFlashFileReq.sFileUrl = mFlashInfo.flashUrl;
					mFlashFileReq.sPluginVer = AppInfo.appFormatVersion();
					Logger.d(TAG, "@orchid, mFlashFileReq.sPluginVer:" + AppInfo.appFormatVersion());

					try {
						mFlashFileReq.writeTo(_os);
					} catch (Exception e1) {

						e1.printStackTrace();
					}

					mUniPacket.setFuncName("getFlashFile");
					mUniPacket.setServantName("fgc");
					mUniPacket.setRequestId(1);
					try {
						mUniPacket.put("req", mFlashFileReq);
					} catch (Exception e2) {

						e2.printStackTrace();
					}
					// Starts as an empty array, so a failed encode still hands the thread zero
					// bytes rather than null.
					imttPostData1 = new byte[0];
					try {
						imttPostData1 = mUniPacket.encode();
					} catch (Exception e) {

						System.out.println("encode error");
					}

					FlashResListReq mFlashResListReq = new FlashResListReq();

					mFlashResListReq.sMainUrl = mFlashInfo.flashUrl;

					try {
						mFlashResListReq.writeTo(_os);
					} catch (Exception e1) {

						e1.printStackTrace();
					}

					mUniPacket.setFuncName("getFlashList");
					mUniPacket.setServantName("fgc");
					mUniPacket.setRequestId(2);
					try {
						mUniPacket.put("req", mFlashResListReq);
					} catch (Exception e2) {

						e2.printStackTrace();
					}
					try {
						mUniPacket.encode();
					} catch (Exception e) {

						System.out.println("encode error");
					}
					Logger.d(TAG, "[setDownloadButton][onClick][imtt]into httpPost");
					Logger.d(TAG, "[setDownloadButton][onClick][imtt]imttPostData:" + imttPostData1);
					// A new thread is made for each call, and its reply comes back to
					// mDownloadHandler as MSG_TYPE_DOWNLOAD_FLASH with the bytes under
					// BOUNDLE_DATA_KEY_DOWNLOAD_FLASH.
					mDownloadThread = new DownloadThread();
					Logger.d(TAG, "-------------------no change------------------------");
					
					mDownloadThread.startDownloadRes(FlashInfo.getId(mFlashInfo.flashUrl), mFlashInfo.imtt, null,
							imttPostData1, mFlashInfo.QUA, mFlashInfo.GUID, mDownloadHandler, MSG_TYPE_DOWNLOAD_FLASH,
							BOUNDLE_DATA_KEY_DOWNLOAD_FLASH,null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {// http
				try {
					Logger.d(TAG, "[setDownloadButton][onClick][7]befor http download");
					Logger.d(TAG, "invoke mFlashSrcUrl=" + mFlashInfo.flashUrl + "\tmFlashFilePath = "
							+ mFlashFilePath);
					Logger.d(TAG, "[setDownloadButton][onClick][8]mFlashSrcUrl:" + mFlashInfo.flashUrl);
					mBrowserDownloadFlashType = DONWLOAD_FLASH_TYPE_INITDONW;
				} catch (IllegalArgumentException e) {

					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes one getFlashFile reply and acts on it; gameId reaches the caller only when the reply
	 * names a separate download URL.
	 */
	private void handleFlashDownloadData(byte[] returndata,int gameId)
			throws IOException {
		
		FlashFileRsp mFlashFileRsp = new FlashFileRsp();
			UniPacket mmUniPacket = new UniPacket();
			mmUniPacket.setEncodeName("UTF-8");					
			if (returndata == null || returndata.length < 4) {
				throw new IOException("response data too short");
			}
			// The first four bytes are a big-endian total length. A 300-byte reply starting 00 00
			// 01 00 gives 256, so only the first 256 bytes go to decode, prefix included, and the
			// rest is dropped.
			byte[] wuplengtha = new byte[4];
			wuplengtha[0] = returndata[0];
			wuplengtha[1] = returndata[1];
			wuplengtha[2] = returndata[2];
			wuplengtha[3] = returndata[3];
			int wuplength = getInt(wuplengtha, false);
			Logger.d(TAG, "[handleFlashDownloadData]wuplength:" + wuplength);
			// A first byte with its high bit set makes getInt negative, and that is rejected here
			// along with lengths longer than the data.
			if (wuplength < 0 || wuplength > returndata.length) {
				throw new IOException("invalid packet length: " + wuplength);
			}
			byte[] returnchange = new byte[wuplength];
			for (int i = 0; i < wuplength; i++) {
				returnchange[i] = returndata[i];
			}
			// Decode and lookup failures are only logged; processing carries on with the empty
			// FlashFileRsp created above, whose fields then drive the rest.
			try {
				mmUniPacket.decode(returnchange);
			} catch (Exception e) {
				Logger.e(TAG, "[handleFlashDownloadData]IOException--1:" + e.getMessage());

			}
			String funcname = mmUniPacket.getFuncName();
			Logger.d(TAG, "[handleFlashDownloadData]funcname:" + funcname);
			try {
				mFlashFileRsp = (FlashFileRsp) mmUniPacket.get("rsp",
						mFlashFileRsp);

			} catch (ObjectCreateException e) {

				Logger.e(TAG, "[handleFlashDownloadData]ObjectCreateException--2:" + e.getMessage());

			}

			Logger.d(TAG, "mFlashFileRsp.sFileUrl = " + mFlashFileRsp.sFileUrl);
			Logger.d(TAG, "mFlashFileRsp.sFileName = " + mFlashFileRsp.sGameName);
			Logger.d(TAG, "mFlashFileRsp.sFileIconUrl = "
					+ mFlashFileRsp.sGameIcon);
			if (mFlashFileRsp.sGameName != null) {
				mGameName = mFlashFileRsp.sGameName;
				mGameName = mGameName.replace("\n", "");
			} else {
				Logger.d("tobin", "mGameName is null");
				mGameName = " ";
			}
			// The icon URL is copied into the shared FlashInfo even when the reply has no file
			// URL.
			mFlashInfo.gameIconUrl = mFlashFileRsp.sGameIcon;
			// Without a file URL nothing is recorded, written or posted.
			if (!TextUtils.isEmpty(mFlashFileRsp.sFileUrl)) {
				// The expiry passed here is the sum of the reply's max age and its current time.
				FlashTrack.DownloadImttDataOk(mFlashFileRsp.sFileUrl,
						mFlashFileRsp.isEncrypt, mFlashFileRsp.sKey,
						mFlashFileRsp.sPos, calcPath(mFlashFileRsp.sFileUrl),
						mFlashFileRsp.iMaxAge + mFlashFileRsp.iCurrTime,
						mFlashFileRsp.iVersion);
				Logger.d(TAG, "[handleFlashDownloadData]mFlashFileRsp.sDownUrl: "
						+ mFlashFileRsp.sDownUrl);
				// An empty sDownUrl means the file bytes came inline in vFileData and are saved at
				// the calcPath location; otherwise the URL goes to the caller.
				if (TextUtils.isEmpty(mFlashFileRsp.sDownUrl)) {

					Logger.d(TAG, "[handleFlashDownloadData]http download");
					byte[] buffer = mFlashFileRsp.vFileData;
					Logger.d(TAG, "@orchid, mFlashFileRsp.isEncrypt = " + mFlashFileRsp.isEncrypt);
					mFlashFilePath = calcPath(mFlashFileRsp.sFileUrl);
					try {
						FileOutputStream fos = new FileOutputStream(
								mFlashFilePath);

						fos.write(buffer);
						fos.flush();
					} catch (Exception e) {
						Logger.e(TAG, "[handleFlashDownloadData]Exception--5:" + e.getMessage());
						return;
					}
	    
					// This call runs only after the write above succeeds.
					FlashTrack.DownloadSwfOK(mFlashInfo.flashUrl,
							mFlashInfo.mainver);
				} else {

					try {
						Logger.d(TAG, "mFlashFileRsp.sDownUrl="
								+ mFlashFileRsp.sDownUrl + "\tmFlashFilePath = "
								+ mFlashFilePath);

						// The caller's Handler gets MSG_TYPE_SHOWINPUT (11) with the download URL
						// as obj and the game id as arg1.
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_TYPE_SHOWINPUT;
						msg.obj = mFlashFileRsp.sDownUrl;
						msg.arg1 = gameId;

						mHandler.sendMessage(msg);

					} catch (IllegalArgumentException e) {
						Logger.e(TAG, "[handleFlashDownloadData]Exception--6:" + e.getMessage());

						e.printStackTrace();
					}
				}

			}
		
	}

	/**
	 * Packs up to four bytes into an int, with an empty array giving 0. When asc is false the
	 * first byte is most significant, so {00, 00, 01, 02} gives 258. When asc is true the order is
	 * reversed and the same bytes give 0x02010000. Masking with 0xff stops sign extension of each
	 * byte, but a top byte of 0x80 or more still makes the result negative.
	 */
	public static final int getInt(byte[] buf, boolean asc) {
		if (buf == null) {
			throw new IllegalArgumentException("byte array is null!");
		}
		if (buf.length > 4) {
			throw new IllegalArgumentException("byte array size > 4 !");
		}
		int r = 0;
		if (asc) {
			for (int i = buf.length - 1; i >= 0; i--) {
				r <<= 8;
				r |= (buf[i] & 0x00ff);
			}
		} else {
			for (int i = 0; i < buf.length; i++) {
				r <<= 8;
				r |= (buf[i] & 0x00ff);
			}
		}
		return r;
	}

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructs this object, and that thread needs a Looper.
	 */
	private Handler mDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.d(TAG, "[mHandler]msg.what:" + msg.what);
			switch (msg.what) {
			case MSG_TYPE_NETWORK_CONNECT_FAILED: {
				Logger.d(TAG, "[mHandler]MSG_TYPE_NETWORK_CONNECT_FAILED");
				// sendMessage on mHandler retargets this message to the caller, keeping arg1 from
				// the original failure.
				Message ms = mDownloadHandler.obtainMessage();
				ms.arg1 = msg.arg1;
				ms.what = MSG_TYPE_NETWORK_CONNECT_FAILED;
				mHandler.sendMessage(ms);
				break;
			}
			case MSG_TYPE_DOWNLOAD_FLASH: {
				// Cleared first so a later cancel() no longer touches the finished thread.
				mDownloadThread = null;
				Logger.d(TAG, "[mHandler]MSG_TYPE_DOWNLOAD_FLASH");
				byte[] returndata = msg.getData().getByteArray(
						BOUNDLE_DATA_KEY_DOWNLOAD_FLASH);

				try {
					handleFlashDownloadData(returndata, msg.arg1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
			default:
				break;
			}

		}

	};

	/**
	 * Does nothing when no request is pending.
	 */
	public void cancel() {

		if (mDownloadThread != null) {

			mDownloadThread.cancel();

		}

	}
	
	public FlashInfo getFlashInfo(){
		
		return mFlashInfo;
	}

}
