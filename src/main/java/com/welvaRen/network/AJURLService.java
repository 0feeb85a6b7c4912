/*
 * Fetches images and text over HTTP, with at most three AsyncTasks running at once. RequestImage
 * and RequestXML build a request with a new ID, add it to m_requests and call ProcessRequests,
 * which starts a task for each idle request whose URL is not already being fetched. When a task
 * completes, RequestFinished either returns a failed request to the idle state for a retry or, on
 * success or after too many failures, delivers the result to every listed request with that URL.
 * It then stores the data and starts pending work again. The strategy overloads first try the
 * memory map and the SD card copy.
 */
package com.welvaRen.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJMethodUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageCache;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class AJURLService {

	/**
	 * Cap on running HttpTasks, checked in ProcessRequests.
	 */
	private static final int MAX_TASK_NUM = 3;
	/**
	 * A request is dropped once its failure count exceeds this, i.e. on the fourth failed
	 * download.
	 */
	private static final int MAX_RETRY_TIME = 3;
	/**
	 * 10*24*3600*1000 = 864,000,000 ms, which still fits in int arithmetic.
	 */
	private static final long MAX_EXPIRE_TIME = 10 * 24 * 3600 * 1000; // 10day
	private static AJURLService sInstance = null;
	/**
	 * One counter for all request types; IDs start at 0 and rise by one per request.
	 */
	private static int s_requestID = 0;

	private Vector<HttpTask> m_tasks = new Vector<HttpTask>();
	/**
	 * Several requests may share a URL, but IsDownLoadURL lets only one of them be fetched at a
	 * time.
	 */
	private Vector<Request> m_requests = new Vector<Request>();
	/**
	 * Memory cache keyed "id<id>ImageType<type>", e.g. id 42 and type 1 give "id42ImageType1".
	 */
	private HashMap<String, Bitmap> m_cacheBitmapMap = new HashMap<String, Bitmap>();

	public static AJURLService GetInstance() {
		if (sInstance == null) {
			sInstance = new AJURLService();
		}
		return sInstance;
	}

	/**
	 * A file counts as fresh only if it was modified within the last 10 days; any exception leaves
	 * it expired, which forces a download.
	 */
	private boolean isCacheFileExpired(File cacheFile) {
		boolean isExpired = true;
		try {
			long lastModifyTime = cacheFile.lastModified();
			long curTime = (new Date()).getTime();
			if (curTime - lastModifyTime <= MAX_EXPIRE_TIME)
				isExpired = false;
		} catch (Exception e) {
		}
		return isExpired;
	}

	/**
	 * 存储图片
	 */
	private void SaveBitmapCache(Bitmap bitmap, long id, int imageType) {
		String cacheName = "id" + id + "ImageType" + imageType;

		m_cacheBitmapMap.put(cacheName, bitmap);
	}

	/**
	 * 从缓存中读取图片
	 */
	private Bitmap GetBitmapCache(long id, int imageType) {
		String cacheName = "id" + id + "ImageType" + imageType;
		return m_cacheBitmapMap.get(cacheName);
	}

	/**
	 * 获取缓存图片
	 */
	public Bitmap GetCacheBitmap(long id, int imageType) {
		// An SD card hit is also copied into the memory map, so later TIME_INTERVAL lookups find
		// it there first.
		Bitmap retValue = AJImageTools.loadDataInSDCard(id, imageType);
		if (retValue != null) {
			SaveBitmapCache(retValue, id, imageType);
		}

		return retValue;
	}

	/**
	 * Returns the new request ID when a download starts. It returns -1 when the image is served
	 * from cache, with the callback run synchronously, and also for FROMCACHE, which matches
	 * neither branch and calls nothing.
	 */
	public int RequestImage(String url, long id, int imageType, UpdateStrategy strategy, IImageRequestCallBack cb) {
		int retValue = -1;
		if (strategy == UpdateStrategy.FORCE_UPDATE) {
			retValue = RequestImage(url, id, imageType, cb);
		} else if (strategy == UpdateStrategy.TIME_INTERVAL) {
			File cacheFile = AJImageTools.GetCacheFile(id, imageType);

			// A missing cache file, or one older than 10 days, triggers a download.
			if (cacheFile == null || isCacheFileExpired(cacheFile)) {
				retValue = RequestImage(url, id, imageType, cb);
			} else {
				Bitmap bmp = GetBitmapCache(id, imageType);
				if (bmp == null) {
					bmp = AJImageTools.loadDataInSDCard(id, imageType);
				}

				if (bmp != null) {
					AJImageCache.GetInstance().StoreImage(url, bmp);
					cb.DownloadImageSuccess(bmp);
				} else {
					retValue = RequestImage(url, id, imageType, cb);
				}
			}
		}
		return retValue;
	}

	/**
	 * Same flow as the overload above, but it passes the circle flag on to the new request.
	 */
	public int RequestImage(String url, long id, int imageType, boolean drawCirCle, UpdateStrategy strategy, IImageRequestCallBack cb) {
		int retValue = -1;
		if (strategy == UpdateStrategy.FORCE_UPDATE) {
			retValue = RequestImage(url, id, imageType, drawCirCle, cb);
		} else if (strategy == UpdateStrategy.TIME_INTERVAL) {
			File cacheFile = AJImageTools.GetCacheFile(id, imageType);

			if (cacheFile == null || isCacheFileExpired(cacheFile)) {
				retValue = RequestImage(url, id, imageType, drawCirCle, cb);
			} else {
				Bitmap bmp = GetBitmapCache(id, imageType);
				if (bmp == null) {
					bmp = AJImageTools.loadDataInSDCard(id, imageType);
				}

				if (bmp != null) {
					AJImageCache.GetInstance().StoreImage(url, bmp);
					cb.DownloadImageSuccess(bmp);
				} else {
					retValue = RequestImage(url, id, imageType, drawCirCle, cb);
				}
			}
		}
		return retValue;
	}

	/**
	 * The request waits in the list if three tasks are busy or its URL is already being fetched;
	 * the returned ID can be passed to CancelRequest.
	 */
	public int RequestImage(String url, long id, int imageType, IImageRequestCallBack cb) {
		ImageRequest request = new ImageRequest();
		request.m_url = url;
		request.m_isRequesting = false;
		request.m_cb = cb;
		request.m_requestID = s_requestID++;
		request.m_id = id;
		request.m_imageType = imageType;
		m_requests.add(request);
		ProcessRequests();
		return request.m_requestID;
	}

	public int RequestImage(String url, long id, int imageType, boolean drawCirCle, IImageRequestCallBack cb) {
		ImageRequest request = new ImageRequest();
		request.m_url = url;
		request.m_isRequesting = false;
		request.m_cb = cb;
		request.needDrawCircle = drawCirCle;
		request.m_requestID = s_requestID++;
		request.m_id = id;
		request.m_imageType = imageType;
		m_requests.add(request);
		ProcessRequests();
		return request.m_requestID;
	}

	/**
	 * id -1 makes SaveData skip the SD card copy, and imageType 0 gets circle shaping in
	 * doInBackground.
	 */
	public int RequestImage(String url, IImageRequestCallBack cb) {
		return RequestImage(url, -1, 0, cb);
	}

	/**
	 * A null result is a failure. Failures one to three keep the request and clear m_isRequesting
	 * so ProcessRequests retries it; the fourth removes it and delivers null. On removal, every
	 * request with the same URL (case-insensitive) gets the result and leaves the list, and i--
	 * keeps the index right after each removal.
	 */
	private void RequestFinished(HttpTask task, Object data) {
		boolean removeRequest = true;

		if (data == null) {
			task.m_request.m_numFailedTimes++;
			task.m_request.m_isRequesting = false;
			removeRequest = (task.m_request.m_numFailedTimes > MAX_RETRY_TIME);
		}

		if (removeRequest) {
			for (int i = 0; i < m_requests.size(); i++) {
				Request request = m_requests.get(i);
				if (request.m_url.equalsIgnoreCase(task.m_url)) {
					request.RequestFinished(data);
					m_requests.remove(i);
					i--;
				}
			}

			// Only the task's own request saves the data, even when several requests shared the
			// URL.
			if (data != null) {
				task.m_request.SaveData(data);
			}
		}

		// Removing the task frees a slot before ProcessRequests is invoked by name through
		// AJMethodUtils.performSelector.
		m_tasks.remove(task);

		AJMethodUtils.performSelector(this, "ProcessRequests");
	}

	/**
	 * Removes only the first request with this ID; a running task still finishes, and its own
	 * request still reaches SaveData.
	 */
	public void CancelRequest(int requestID) {
		for (int i = 0; i < m_requests.size(); i++) {
			Request request = m_requests.get(i);
			if (request.m_requestID == requestID) {
				m_requests.remove(i);
				break;
			}
		}
	}

	private void ProcessRequests() {
		for (int i = 0; i < m_requests.size() && m_tasks.size() < MAX_TASK_NUM; i++) {
			Request request = m_requests.get(i);

			// The request is marked as requesting before the task runs, so the next loop pass
			// already sees its URL as in flight.
			if (!request.m_isRequesting && !IsDownLoadURL(request.m_url)) {
				HttpTask task = new HttpTask(request, request.m_url);
				request.m_isRequesting = true;
				task.execute(request.m_url);
				m_tasks.add(task);
			}
		}
	}

	private boolean IsDownLoadURL(String url) {
		boolean retValue = false;
		for (int i = 0; i < m_requests.size(); i++) {
			Request request = m_requests.get(i);
			if (request.m_isRequesting && request.m_url.equalsIgnoreCase(url)) {
				retValue = true;
				break;
			}
		}

		return retValue;
	}

	/**
	 * Each digest byte becomes two lowercase hex digits, with negative bytes taken as unsigned,
	 * e.g. -1 gives "ff"; null data gives "".
	 */
	public String GetMd5String(byte[] data) {
		if (data != null) {
			String result = "";
			byte[] md5result = AJAuthPackInterface.Md5HashBuffer(data);

			for (int i = 0; i < md5result.length; i++) {
				String hex = String.format("%02x", md5result[i]);
				if (hex.length() < 2) {
					result += "0";
				}
				result += hex;
			}
			return result;
		}
		return "";
	}

	public int RequestXML(String url, IXmlRequestCallBack cb, int extraData) {
		int retValue = -1;
		XMLRequest request = new XMLRequest();
		request.m_url = url;
		request.m_isRequesting = false;
		request.m_cb = cb;
		request.m_requestID = s_requestID++;
		// id 0 is non-negative, so XMLRequest.SaveData still writes the response to config file 0.
		request.m_id = 0;
		request.m_extraData = extraData;

		m_requests.add(request);
		ProcessRequests();
		retValue = request.m_requestID;

		return retValue;
	}

	/**
	 * When the local file's hash matches md5 (case-insensitive), the callback runs synchronously
	 * with the local bytes and -1 is returned.
	 */
	public int RequestXML(String url, long id, String md5, IXmlRequestCallBack cb, int extraData) {
		int retValue = -1;

		boolean isInLocal = false;
		byte[] data = AJImageTools.GetConfigFileData(id);
		if (data != null) {
			String fMd5 = GetMd5String(data);

			if (fMd5.equalsIgnoreCase(md5))
				isInLocal = true;
		}

		if (!isInLocal) {
			XMLRequest request = new XMLRequest();
			request.m_url = url;
			request.m_isRequesting = false;
			request.m_cb = cb;
			request.m_requestID = s_requestID++;
			request.m_id = id;
			request.m_extraData = extraData;

			m_requests.add(request);
			ProcessRequests();
			retValue = request.m_requestID;
		} else {
			cb.RequestFinished(data, extraData);
		}
		return retValue;
	}

	/**
	 * Base request; m_isRequesting is true only while a task is fetching it.
	 */
	static private class Request {
		public int m_requestID = -1;
		public String m_url = null;
		public boolean m_isRequesting = false;
		public long m_id = -1;
		public int m_numFailedTimes = 0;
		public boolean needDrawCircle = false;

		public boolean IsImageRequest() {
			return true;
		}

		public void RequestFinished(Object data) {
		}

		public void SaveData(Object data) {
		}
	}

	static private class ImageRequest extends Request {
		public IImageRequestCallBack m_cb = null;
		public int m_imageType = 0;

		@Override
		public void RequestFinished(Object data) {
			if (data == null) {
				m_cb.DownloadImageFailed();
			} else {
				m_cb.DownloadImageSuccess((Bitmap) data);
			}
		}

		@Override
		public void SaveData(Object data) {
			// The SD card copy is made only when both id and image type are non-negative, so the
			// -1 id from the short overload skips it.
			AJImageCache.GetInstance().StoreImage(m_url, (Bitmap) data);
			if (m_id >= 0 && m_imageType >= 0) {
				AJImageTools.saveBitmapInSDCard((Bitmap) data, m_id, m_imageType);
			}
		}
	}

	static private class XMLRequest extends Request {
		public IXmlRequestCallBack m_cb = null;
		public int m_extraData = 0;

		@Override
		public boolean IsImageRequest() {
			return false;
		}

		/**
		 * Only this subclass checks for a null callback.
		 */
		@Override
		public void RequestFinished(Object data) {
			if (m_cb != null) {
				m_cb.RequestFinished((byte[]) data, m_extraData);
			}
		}

		@Override
		public void SaveData(Object data) {
			if (m_id >= 0) {
				AJImageTools.SaveConfigFile(m_id, (byte[]) data);
			}
		}
	}

	/**
	 * doInBackground runs off the UI thread; onPostExecute runs on the UI thread, where the
	 * request and task lists are updated.
	 */
	class HttpTask extends AsyncTask<String, Void, Object> {

		private Request m_request = null;
		private String m_url = null;

		public HttpTask(Request request, String url) {
			m_request = request;
			m_url = url;
		}

		@Override
		protected void onPostExecute(Object result) {
			RequestFinished(this, result);
		}

		@Override
		protected Object doInBackground(String... urls) {
			String url = urls[0];
			InputStream is = null;
			Object retValue = null;

			try {
				URL imgURL = new URL(url);
				HttpURLConnection httpConnection = (HttpURLConnection) imgURL.openConnection();
				httpConnection.setDoInput(true);
				httpConnection.connect();
				is = httpConnection.getInputStream();

				if (m_request.IsImageRequest()) {

					// Reads the whole body into memory one byte at a time; decodeByteArray returns
					// null for undecodable data, which then counts as a failure.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int ch;
					while ((ch = is.read()) != -1) {
						baos.write(ch);
					}
					byte[] imageData = baos.toByteArray();

					Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
					retValue = bitmap;
					is.close();
					// Image type -1 is left unshaped, 0 and 4 get circle shaping, and -2 and every
					// other type get rounded corners.
					if (retValue != null && ((ImageRequest) m_request).m_imageType != -1) {
						if (((ImageRequest) m_request).m_imageType == -2) {
							retValue = AJTools.GetRoundedCornerBitmap(bitmap, 12);
						} else if (((ImageRequest) m_request).m_imageType == 0 || ((ImageRequest) m_request).m_imageType == 4) {

							if (((ImageRequest) m_request).m_imageType == 4 || ((ImageRequest) m_request).m_imageType == 0) {
								retValue = AJTools.GetCircleBitmap(bitmap, 20);
							}
						} else {
							retValue = AJTools.GetRoundedCornerBitmap(bitmap, 12);
						}
					}
				} else {
					// ==================获取网页内容==============
					InputStreamReader in = new InputStreamReader(is);
					BufferedReader bufferedReader = new BufferedReader(in);
					StringBuffer strBuffer = new StringBuffer();
					String line = null;
					// readLine drops line terminators, so the lines are joined without newlines,
					// and getBytes then uses the platform default charset.
					while ((line = bufferedReader.readLine()) != null) {
						strBuffer.append(line);
					}

					byte[] bRet = strBuffer.toString().getBytes();
					retValue = bRet;

					in.close();
					bufferedReader.close();
				}

			} catch (Exception e) {
				// Any exception leaves retValue null, which RequestFinished treats as a failed
				// attempt.
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return retValue;
		}
	}

	/**
	 * FROMCACHE is handled by neither branch of the strategy overloads.
	 */
	public enum UpdateStrategy {
		FORCE_UPDATE, // 强制更新
		TIME_INTERVAL, // 更新间隔
		FROMCACHE // 从缓存
	}
}
