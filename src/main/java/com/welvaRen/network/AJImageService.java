/*
 * Downloads bitmaps over HTTP, running at most three transfers at once, and can serve them from a
 * local cache when a fresh copy exists. Callers go through the RequestImage overloads. Each
 * request lands in m_imageRequests, and ProcessRequests starts an HttpTask for it unless another
 * request for the same URL is already downloading. When a task ends on the UI thread,
 * RequestFinished answers every queued request with that URL and stores the bitmap in AJImageCache
 * and, for a non-negative id, on the SD card. It then frees the task slot and schedules
 * ProcessRequests to start waiting requests.
 */
package com.welvaRen.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJMethodUtils;
import com.welvaRen.ui.common.AJImageCache;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class AJImageService
{
	private static final int MAX_TASK_NUM = 3;
	private static final long MAX_EXPIRE_TIME = 259200000;	// 3天的缓存时间

	private static AJImageService sInstance = null;
	private static int s_requestID = 0;
	private Vector<HttpTask> m_tasks = null;
	private Vector<ImageRequest> m_imageRequests = null;
	/**
	 * In-memory bitmaps keyed by id and image type, for example id 42 and type 1 give
	 * "id42ImageType1". GetCacheBitmap fills it, and the TIME_INTERVAL path reads it before trying
	 * the SD card.
	 */
	private HashMap<String, Bitmap> m_cacheBitmapMap = null;

	/*
	 * construct function
	 */
	public AJImageService()
	{
		m_tasks = new Vector<HttpTask>();
		m_imageRequests = new Vector<ImageRequest>();
		m_cacheBitmapMap = new HashMap<String, Bitmap>();

	}

	public static AJImageService GetInstance()
	{
		if (sInstance == null)
		{
			sInstance = new AJImageService();
		}

		return sInstance;
	}

	/*
	 * 判断缓存文件是否过期
	 */
	private boolean isCacheFileExpired(File f)
	{
		// Starts as true, so a file whose timestamp cannot be read counts as expired and the image
		// is downloaded again.
		boolean result = true;
		try
		{
			long fileLastTime = f.lastModified();
			long curTime = (new Date()).getTime();
			result = (curTime - fileLastTime > MAX_EXPIRE_TIME);
		} catch (Exception e)
		{
		}
		return result;
	}
	
	/*
	 * 保存bitmap到缓存
	 */
	private void SaveBitmapCache(Bitmap bitmap, long id, int imageType)
	{
		String cacheName = "id" + id + "ImageType" + imageType;
		m_cacheBitmapMap.put(cacheName, bitmap);
	}
	
	/*
	 * 从缓存里面读取Bitmap
	 */
	private Bitmap GetBitmapCache(long id, int imageType)
	{
		String cacheName = "id" + id + "ImageType" + imageType;
		return m_cacheBitmapMap.get(cacheName);
	}
	
	/*
	 * 从本地缓存读取图片
	 */
	public Bitmap GetCacheBitmap(long id, int imageType)
	{
		Bitmap cacheBitmap = AJImageTools.loadDataInSDCard(id, imageType);
		if (cacheBitmap != null)
		{
			SaveBitmapCache(cacheBitmap, id, imageType);
		}
		return cacheBitmap;
	}

	/**
	 * 下载图片
	 * 
	 * @param url
	 *            下载url
	 * @param id
	 *            建立缓存用的ID
	 * @param imageType
	 *            图片类型
	 * @param strategy
	 *            缓存更新策略
	 * @param cb
	 *            回调
	 */
	public int RequestImage(String url, long id, int imageType,
			UpdateStrategy strategy, IImageRequestCallBack cb)
	{
		int requestId = -1;
		// FORCE_UPDATE goes through the URL-only overload, whose id of -1 keeps the result off the
		// SD card. Only TIME_INTERVAL looks at local copies; any other strategy leaves requestId
		// at -1.
		if (strategy == UpdateStrategy.FORCE_UPDATE)
		{
			requestId = RequestImage(url, cb);
		}
		else if (strategy == UpdateStrategy.TIME_INTERVAL)
		{
			boolean isRequsting = false;
			// 检测读取本地缓存
			File file = AJImageTools.GetCacheFile(id, imageType);
			// A local copy is used only when the file exists and is no older than MAX_EXPIRE_TIME.
			// Memory is tried before the SD card, and a hit answers the callback synchronously and
			// returns -1 because nothing was queued.
			if (file != null && isCacheFileExpired(file) == false)
			{
				Bitmap bm = GetBitmapCache(id, imageType);
				if(bm == null)
					bm = AJImageTools.loadDataInSDCard(id, imageType);
				if (bm != null)
				{
					isRequsting = true;
					AJImageCache.GetInstance().StoreImage(url, bm);
					cb.DownloadImageSuccess(bm);
				}
			}
			
			if (isRequsting == false)
			{
				// 读取不了本地缓存,发送http请求
				requestId = RequestImage(url, id, imageType, cb);
			}
		}
		return requestId;
	}
	
	/**
	 * 下载图片
	 * 
	 * @param url
	 *            下载url
	 * @param id
	 *            建立缓存用的ID
	 * @param imageType
	 *            图片类型
	 * @param cb
	 *            回调
	 */
	public int RequestImage(String url, long id, int imageType, IImageRequestCallBack cb)
	{
		ImageRequest request = new ImageRequest();
		request.m_url = url;
		request.m_isRequesting = false;
		request.m_cb = cb;
		request.m_requestID = s_requestID++;
		request.m_id = id;
		request.m_imageType = imageType;
		m_imageRequests.add(request);
		// Tries to start the request at once; if three tasks already run, it waits in the queue
		// until a finishing task triggers ProcessRequests again.
		ProcessRequests();

		return request.m_requestID;
	}
	
	/**
	 * 下载图片 直接从网络拉取，不考虑缓存
	 * 
	 * @param url
	 *            下载url
	 * @param cb
	 *            回调
	 */
	public int RequestImage(String url, IImageRequestCallBack cb)
	{
		return RequestImage(url, -1, 0, cb);
	}

	/*
	 * 图片请求完毕
	 */
	private void RequestFinished(HttpTask task, Bitmap bm)
	{
		// One download answers every queued request whose URL matches ignoring case. Decrementing
		// i after a removal keeps the loop from skipping the entry that slides into slot i.
		for (int i = 0; i < m_imageRequests.size(); i++)
		{
			ImageRequest request = m_imageRequests.get(i);
			if (request.m_url.equalsIgnoreCase(task.m_url))
			{
				// 通知回调结果
				if (request.m_cb != null)
				{
					if (bm == null)
						request.m_cb.DownloadImageFailed();
					else
						request.m_cb.DownloadImageSuccess(bm);
				}

				// 移除该请求的信息
				m_imageRequests.remove(i);
				i--;
			}
		}

		if (bm != null)
		{
			// The SD copy uses the id and type of the request that started the task, not those of
			// other requests sharing the URL. An id of -1 skips it.
			AJImageCache.GetInstance().StoreImage(task.m_url, bm);
			// 存本地
			if(task.m_imageRequest.m_id >= 0)
				AJImageTools.saveBitmapInSDCard(bm, task.m_imageRequest.m_id, task.m_imageRequest.m_imageType);
		}

		m_tasks.remove(task);
		// 这里进行下一组请求
		AJMethodUtils.performSelector(this, "ProcessRequests");
	}

	public void CancelRequest(int requestID)
	{
		// Removes only the first queued request with this ID. If its download is already running,
		// the task still finishes, but this request is no longer in the queue to be answered.
		for (int i = 0; i < m_imageRequests.size(); i++)
		{
			ImageRequest request = m_imageRequests.get(i);
			if (request.m_requestID == requestID)
			{
				m_imageRequests.remove(i);
				break;
			}
		}
	}

	private void ProcessRequests()
	{
		// Walks the queue in order and stops once MAX_TASK_NUM tasks run. It skips requests
		// already started and those whose URL another request is downloading, since that download
		// will answer them.
		for (int i = 0; i < m_imageRequests.size()
				&& m_tasks.size() < MAX_TASK_NUM; i++)
		{
			ImageRequest request = m_imageRequests.get(i);
			if (request.m_isRequesting)
				continue;

			// 如果该url对应的图片正在下载中,那么对应返回图片
			if (IsDownLoadURL(request.m_url))
				continue;

			// 执行下载操作
			HttpTask task;
			task = new HttpTask(request, request.m_url);
			request.m_isRequesting = true;
			task.execute(request.m_url);
			m_tasks.add(task);
		}
	}

	/*
	 * 判断是否正在下载(可能存在相同的URL请求)
	 */
	private boolean IsDownLoadURL(String url)
	{
		boolean result = false;
		for (int i = 0; i < m_imageRequests.size(); i++)
		{
			ImageRequest request = m_imageRequests.get(i);
			if (request.m_isRequesting && request.m_url.equalsIgnoreCase(url))
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/***
	 * 继承自异步执行类的对象 该对象负责专门处理网络收发包
	 */
	class HttpTask extends AsyncTask<String, Void, Bitmap>
	{
		private ImageRequest m_imageRequest = null;
		private String m_url = null;

		public HttpTask(ImageRequest imageRequest, String url)
		{
			m_imageRequest = imageRequest;
			m_url = url;
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			RequestFinished(this, result);
		}
		
		@Override
		protected Bitmap doInBackground(String... params)
		{
			// Any failure while connecting, reading or decoding leaves bmp null, which
			// RequestFinished reports as DownloadImageFailed.
			String urlStr = params[0];
			Bitmap bmp = null;
			InputStream stream;
			try
			{
				URL url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				stream = conn.getInputStream();
				bmp = BitmapFactory.decodeStream(stream);
				stream.close();
			} catch (Exception e)
			{
			}
			return bmp;
		}

	}

	private static class ImageRequest
	{
		public int m_requestID = -1;
		public String m_url = null;
		public boolean m_isRequesting = false;
		public IImageRequestCallBack m_cb = null;
		public long m_id = -1;
		public int m_imageType = 0;
	}
	
	public enum UpdateStrategy
	{
		FORCE_UPDATE,	// 强制刷新
		TIME_INTERVAL,	// 按照一定的时间间隔刷新图片
		FROMCACHE,	// 本地更新
	}

}
