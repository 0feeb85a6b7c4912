/*
 * Stores and reads back images and per-product config bytes on external storage, and downloads
 * images over HTTP into views. InitSavePaths must run before any save or load, because the
 * directory fields start null. Every folder sits under the SD root, then "/appleJuice/", then the
 * game ID from AppleJuice. The save and load methods map a numeric type to a folder and name each
 * file by a numeric ID. The AsyncTask classes fetch a bitmap off the UI thread, then attach it to
 * a view on the UI thread; the two icon tasks also cache it in AJImageCache and write it to disk.
 */
package com.welvaRen.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.welvaRen.AppleJuice;
import com.welvaRen.customItem.AJBannerOrder;
import com.welvaRen.ui.common.AJImageCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Save/load types: 0 and 4 head icons, 1 game icons, 2 honor icons, 3 blog images
public class AJImageTools {
	public static AJImageTools instance = null;

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards; an
	 * instance is needed to build the inner task classes, which are not static.
	 */
	public static AJImageTools getInstance() {
		if (instance == null) {
			instance = new AJImageTools();
		}
		return instance;
	}
	public static Bitmap[] bitmapSet;
	/**
	 * Each directory path stays null until InitSavePaths fills it from the SD root and the current
	 * game ID.
	 */
	public static String UIMPATH = null;
	public static String GAMEICONPATH = null;
	public static String HONORICONPATH=null;
	 public static String BLOGICONPATH=null;
	public static String ConfigFilePath=null;
	 /**
	  * Rebuilds all five paths from the current game ID, so it has to be called again if m_gameID
	  * changes for the paths to follow it.
	  */
	 public static void InitSavePaths()
	 {
		 String sdCardPath=getSDPath();
		 UIMPATH=sdCardPath+"/appleJuice/"+AppleJuice.GetInstance().m_gameID+"/images/headicon";
		 GAMEICONPATH=sdCardPath+"/appleJuice/"+AppleJuice.GetInstance().m_gameID+"/images/gameicon";
		 HONORICONPATH=sdCardPath+"/appleJuice/"+AppleJuice.GetInstance().m_gameID+"/images/honoricon";
		 BLOGICONPATH=sdCardPath+"/appleJuice/"+AppleJuice.GetInstance().m_gameID+"/images/blogicon";
		 ConfigFilePath=sdCardPath+"/appleJuice/"+AppleJuice.GetInstance().m_gameID+"/configFiles";
	 }
	/**
	 * Returns the external storage root when AJTools reports a card, and otherwise a fixed
	 * fallback under /sdcard.
	 */
	static public  String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = AJTools.hasSDCard();
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		if (sdDir == null) {
			return "/sdcard/appleJuice/";
		} else {
			return sdDir.toString();
		}
	}

	/**
	 * Compresses the bitmap fully in memory and writes the bytes in one call, replacing any
	 * existing file of the same name. Types 0 and 4 share the head-icon folder, 1 and 2 go to game
	 * and honor icons as PNG, and 3 goes to blog images as JPEG at quality 60. Without an SD card
	 * nothing happens.
	 */
	static public void saveBitmapInSDCard(Bitmap bitmap, long uid, int savetype) {
		boolean isHave = AJTools.hasSDCard();
		if (isHave) {
			FileOutputStream fos = null;
			ByteArrayOutputStream baos = null;
			try {
				File path = null;
				File name = null;
				// Any type other than 0 to 4 leaves path null, so the exists call below throws;
				// the catch prints it and no file is written.
				if (savetype == 0||savetype==4) {
					path = new File(UIMPATH);
					name = new File(UIMPATH, uid + ".png");
				}
				if(savetype == 1) {
					path = new File(GAMEICONPATH);
					name = new File(GAMEICONPATH, uid + ".png");
				}
				if(savetype==2)
				{
					path = new File(HONORICONPATH);
					name = new File(HONORICONPATH, uid + ".png");
				}
				if(savetype==3)
				{
					path = new File(BLOGICONPATH);
					name = new File(BLOGICONPATH, uid + ".jpeg");
				}
				// mkdirs also creates missing parent folders, e.g. the whole
				// appleJuice/<gameID>/images chain on the first save.
				if (!path.exists()) {
					path.mkdirs();
				}
				if (!name.exists()) {
					name.createNewFile();
				}
				fos = new FileOutputStream(name);
				baos = new ByteArrayOutputStream();
				// PNG is lossless and ignores the quality argument, so 100 has no effect on the
				// output here.
				if (savetype != 3) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

				}
				if (savetype == 3) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
				}

				fos.write(baos.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Both streams are closed here whether or not compression or writing threw.
				try {
					if (fos != null) {
						fos.close();
					}
					if (baos != null) {
						baos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Works like the three-argument save, except that the caller's quality is used for both
	 * formats (PNG ignores it). Type 4 has no branch here, so it ends in the caught exception and
	 * nothing is saved.
	 */
	static public void saveBitmapInSDCard(Bitmap bitmap, long uid, int savetype, int quality) {
		boolean isHave = AJTools.hasSDCard();
		if (isHave) {
			FileOutputStream fos = null;
			ByteArrayOutputStream baos = null;
			try {
				File path = null;
				File name = null;
				if (savetype == 0) {
					path = new File(UIMPATH);
					name = new File(UIMPATH, uid + ".png");
				}
				if(savetype == 1) {
					path = new File(GAMEICONPATH);
					name = new File(GAMEICONPATH, uid + ".png");
				}
				if(savetype==2)
				{
					path = new File(HONORICONPATH);
					name = new File(HONORICONPATH, uid + ".png");
				}
				if(savetype==3)
				{
					path = new File(BLOGICONPATH);
					name = new File(BLOGICONPATH, uid + ".jpeg");
				}
				if (!path.exists()) {
					path.mkdirs();
				}
				if (!name.exists()) {
					name.createNewFile();
				}
				fos = new FileOutputStream(name);
				baos = new ByteArrayOutputStream();
				if (savetype != 3) {
					bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);

				}
				if (savetype == 3) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				}

				fos.write(baos.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (baos != null) {
						baos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Decodes a .png file for types 0, 4, 1 or 2. It returns null when there is no card, the file
	 * is absent or BitmapFactory cannot decode it. Type 3 matches no branch, so path stays null
	 * and the caught exception also yields null.
	 */
	static public Bitmap loadDataInSDCard(long uid,int load_type) {
		Bitmap bitmap = null;
		ByteArrayOutputStream baos = null;
		boolean isHave = AJTools.hasSDCard();
		if (isHave) {
			try {

				String filePath = null;
				File path = null;
				String fileName = uid + ".png";

				if (load_type == 0||load_type==4) {
					filePath = UIMPATH + "/" + fileName;
					path = new File(filePath);
				}
				if(load_type==1)
				{
					filePath = GAMEICONPATH + "/" + fileName;
					path = new File(filePath);
				}
				if(load_type==2)
				{
					filePath = HONORICONPATH + "/" + fileName;
					path = new File(filePath);
				}
				// The existence check skips the decode call for a missing file, leaving bitmap
				// null.
				if (path.exists()) {
					 bitmap = BitmapFactory.decodeFile(filePath);
					}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (baos != null) {
						baos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	  
	}
	
	
	
	/**
	 * Returns the image file only when it already exists. Types 0, 1 and 2 are mapped but 4 is
	 * not; a head icon saved with type 4 is still reachable here through type 0, which uses the
	 * same folder.
	 */
	static public File getImageFile(long uid, int load_type) {
		ByteArrayOutputStream baos = null;
		File path=null;
		boolean isHave = AJTools.hasSDCard();
		if (isHave) {
			try {

				String filePath = null;
				String fileName = uid + ".png";

				if (load_type == 0) {
					filePath = UIMPATH + "/" + fileName;
					path  = new File(filePath);
				}
			    if(load_type == 1) {
					filePath = GAMEICONPATH + "/" + fileName;
					 path = new File(filePath);
				}
			    if(load_type == 2) {
					filePath = HONORICONPATH + "/" + fileName;
					 path = new File(filePath);
				}
				if (path.exists()) {
					return path;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (baos != null) {
						baos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;

	}
	
	/**
	 * Unlike getImageFile, it returns the File without checking that it exists, so callers get a
	 * target path even before the image is saved. The result is null without an SD card or for
	 * types other than 0, 1, 2 and 4.
	 */
	static public File GetCacheFile(long uid, int load_type) {
		File path=null;
		boolean isHave = AJTools.hasSDCard();
	 try {
		if (isHave) {
				String filePath = null;
				String fileName = uid + ".png";

				if (load_type == 0 || load_type == 4) {
					filePath = UIMPATH + "/" + fileName;
					path = new File(filePath);
				}
				if (load_type == 1) {
					filePath = GAMEICONPATH + "/" + fileName;
					path = new File(filePath);
				}
			 
				if (load_type == 2) {
					filePath = HONORICONPATH + "/" + fileName;
					path = new File(filePath);
				}
		}
	} catch (Exception e1) {
		e1.printStackTrace();
		return null;
	}
		return path;
	}
	
	/**
	 * Writes the bytes to <productId>.xml in the config folder, replacing earlier contents. Null
	 * data or a missing card skips the write, and I/O errors are printed, not thrown.
	 */
	static public void SaveConfigFile(long productId,byte[] data)
	{
		if(data!=null)
		{
		boolean isHave = AJTools.hasSDCard();
		if (isHave) {
			try {
			File path=new File(ConfigFilePath);
			File name = new File(ConfigFilePath, productId + ".xml");
			if (!path.exists()) {
				path.mkdirs();
			}
			if (!name.exists()) {
				name.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(name);
			fos.write(data);
			fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		}
	}
	
	/**
	 * Returns the stored bytes for a product, or null without a card or on an I/O error. A missing
	 * file is created empty first, so a product never saved gives a zero-length array rather than
	 * null.
	 */
	static public byte[] GetConfigFileData(long productId)
	{
		boolean isHave = AJTools.hasSDCard();
		byte[] data=null;
		if (isHave) {
			try {
				String fileName=productId+".xml";
				File path=new File(ConfigFilePath);
				File name=new File(ConfigFilePath+"/"+fileName);
				if (!path.exists()) {
					path.mkdirs();
				}
				if (!name.exists()) {
					name.createNewFile();
				}
				FileInputStream in=new FileInputStream(name);
				// available() is taken as the file size and a single read call fills the array,
				// e.g. a 2048-byte file gives a 2048-byte array.
				int length=in.available();
				data=new byte[length];	
				in.read(data, 0, length);					
				return data;
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return null;
	}

	/**
	 * Downloads on the calling thread, blocking it, and returns the decoded bitmap, or null on any
	 * network or decode failure.
	 */
	static public Bitmap requestImageTask(String url) {
		Bitmap bm = null;
		InputStream is = null;
		HttpURLConnection connection = null;
		try {
			URL myFileUrl = new URL(url);
			connection = (HttpURLConnection) myFileUrl.openConnection();
			is = connection.getInputStream();
			// getContentLength returns -1 when the server sends no length header, which the check
			// below turns into a null result.
			int length = connection.getContentLength();
			// Only images with a known content length are read
			if (length >= 0) {
				ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
				byte[] temp = new byte[512];
				int readLen = 0;
				int remaining = length;
				// Each read is capped at the bytes still expected, so at most length bytes are
				// taken. For 1200 bytes the chunks are 512, 512 and 176, and the loop also stops
				// early if the stream ends first.
				while (remaining > 0
						&& (readLen = is.read(temp, 0, Math.min(temp.length, remaining))) > 0) {
					imgStream.write(temp, 0, readLen);
					remaining -= readLen;
				}
				byte[] imgData = imgStream.toByteArray();
				bm = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bm;
	}

	/**
	 * Derives a sample size from the decoded bounds in options, with -1 meaning no limit for
	 * either argument. lowerBound is the smallest factor that keeps the pixel count within
	 * maxNumOfPixels; upperBound is the largest that keeps both sides at least minSideLength. For
	 * 2000x1000 with 500000 pixels and side 100, lower is ceil(sqrt(4)) = 2 and upper is min(20,
	 * 10) = 10, so 10 is returned. When upper falls below lower, lower wins.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {

		double w = options.outWidth;

		double h = options.outHeight;
 
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
				.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			return lowerBound;
		}

		// With both limits off the result is 1; the default of 128 for upperBound only matters in
		// the comparison above.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}

	}

	/**
	 * Loads one banner image and adds it to a ViewFlipper. The flipper is passed to execute; the
	 * views and URLs come through the constructor.
	 */
	class BitmapHttpTask extends AsyncTask<ViewFlipper, Void, Bitmap> {
		private Context context;
		private View view;
		private View layout;
		protected ViewFlipper flipper;
		private ImageView imageView;
		private String linkUrl;
		private String downUrl;
		private AJBannerOrder ajBannerorder;

		public BitmapHttpTask(Context _context, View _layout, View _view,
				String _linkUrl, String _url, ImageView _imageView,
				AJBannerOrder _ajBannerorder) {
			this.context = _context;
			this.view = _view;
			this.layout = _layout;
			this.imageView = _imageView;
			this.linkUrl = _linkUrl;
			this.downUrl = _url;
			this.ajBannerorder = _ajBannerorder;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Only a successful download reaches the flipper, so a failed banner adds no empty
			// page and leaves the visibility of view and layout unchanged.
			if (result != null) {
				BitmapDrawable bd = new BitmapDrawable(result);
				imageView.setBackgroundDrawable(bd);
				flipper.addView(imageView);
				if (this.view.getVisibility() == View.GONE) {
					this.view.setVisibility(View.VISIBLE);
				}
				if (this.layout.getVisibility() == View.GONE) {
					this.layout.setVisibility(View.VISIBLE);
				}
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Uri uri = Uri.parse(linkUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// The click is counted before the browser starts, so it counts even when
						// startActivity fails and the toast is shown.
						ajBannerorder.clickCount++;
						try {
							context.startActivity(intent);
						} catch (Exception e) {
							AJTools.makeText(context, "浏览器异常,请检查浏览器是否安装或启用",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

		}

		@Override
		protected Bitmap doInBackground(ViewFlipper... params) {
			Bitmap bmp = null;
			try {
				URL _url = new URL(downUrl);
				HttpURLConnection conn = (HttpURLConnection) _url
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream stream = conn.getInputStream();
				bmp = BitmapFactory.decodeStream(stream);
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// The flipper is stored only after a download without exception; onPostExecute uses it
			// only when the bitmap is non-null.
			this.flipper = params[0];
			return bmp;
		}

	}

	/**
	 * Downloads the image at an AJImage's tag URL and shows it in that AJImage's ImageView. It
	 * then caches the bitmap under the tag and saves it to disk under the AJImage's id and type.
	 */
	class HttpTask extends AsyncTask<AJImage, Void, Bitmap> {
		public HttpTask() {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The field set in doInBackground is read here; AsyncTask makes writes from the
			// background step visible to onPostExecute. Clearing it afterwards drops the reference
			// to the view.
			if (result != null) {
				aJImage.imageView.setImageBitmap(result);
				AJImageCache.GetInstance().StoreImage(this.aJImage.tag, result);
				saveBitmapInSDCard(result, aJImage.id, aJImage.type);
				aJImage = null;
			}
		}

		@Override
		protected void onPreExecute() {
		}

		private AJImage aJImage;

		protected void onProgressUpdate(Integer values) {
		}

		@Override
		protected Bitmap doInBackground(AJImage... params) {
			Bitmap bmp = null;
			AJImage view = params[0];

			// A null tag skips the download, so doInBackground returns null and onPostExecute does
			// nothing.
			if (view.tag != null) {
				try {
					URL _url = new URL(view.tag);
					HttpURLConnection conn = (HttpURLConnection) _url
							.openConnection();
					conn.setDoInput(true);
					conn.connect();

					InputStream stream = conn.getInputStream();
					bmp = BitmapFactory.decodeStream(stream);
					stream.close();



				} catch (Exception e) {
					// This catch does not print the exception, so a network or decode failure
					// leaves no trace and only the null result reaches onPostExecute.
					return null;
				}
			}
			aJImage = view;
			return bmp;
		}

	}

	/**
	 * Downloads a game icon from the URL given to the constructor into the ImageView given to
	 * execute. It caches the bitmap under that URL and saves it as type 1 under the game ID.
	 */
	class SingleHttpTask extends AsyncTask<ImageView, Void, Bitmap> {
		public SingleHttpTask(String _url, int _gameId) {
			this.url = _url;
			this.gameId = _gameId;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				aJImage.setImageBitmap(result);
				AJImageCache.GetInstance().StoreImage(this.url, result);
				saveBitmapInSDCard(result, gameId, 1);
			}
		}

		@Override
		protected void onPreExecute() {
		}

		private ImageView aJImage;
		private String url;
		private int gameId;

		protected void onProgressUpdate(Integer values) {
		}

		@Override
		protected Bitmap doInBackground(ImageView... params) {
			Bitmap bmp = null;
			ImageView view = params[0];

			try {
				URL _url = new URL(this.url);
				HttpURLConnection conn = (HttpURLConnection) _url
						.openConnection();
				conn.setDoInput(true);
				conn.connect();

				InputStream stream = conn.getInputStream();

				bmp = BitmapFactory.decodeStream(stream);
				stream.close();



			} catch (Exception e) {
				return null;
			}
			aJImage = view;
			return bmp;
		}

	}

	/**
	 * A null URL starts no task.
	 */
	public void download(ImageView imageView, String url, int gameId) {
		if (url != null) {
			SingleHttpTask task = new SingleHttpTask(url, gameId);
			task.execute(imageView);
		}
	}

	/**
	 * There is no null check here; an AJImage with a null tag still runs the task, which then
	 * returns without downloading.
	 */
	public void download(AJImage ajImage) {

		HttpTask task = new HttpTask();
		task.execute(ajImage);

	}

	/**
	 * Starts a banner download when _url is non-null; flipper goes to execute and the other
	 * arguments go to the task's constructor.
	 */
	public void downLoad(Context context, View layout, View view,
			ViewFlipper flipper, String linkUrl, String _url,
			ImageView imageView, AJBannerOrder ajBannerorder) {
		if (_url != null) {
			BitmapHttpTask task = new BitmapHttpTask(context, layout, view,
					linkUrl, _url, imageView, ajBannerorder);
			task.execute(flipper);
		}
	}

	/**
	 * Scales each axis independently to exactly w by h, so the aspect ratio may change: 200x100 to
	 * 100x100 gives factors 0.5 and 1.0.
	 */
	public Drawable resizeImage(Bitmap bitmap, int w, int h) {
		Bitmap BitmapOrg = bitmap;
		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();
		int newWidth = w;
		int newHeight = h;
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
				height, matrix, true); 
		BitmapDrawable bitmapDrawable = new BitmapDrawable(resizedBitmap);
		// The source bitmap is recycled, so callers must not use it after this call; createBitmap
		// may return the same bitmap when the scale is 1, which is then kept.
		if (resizedBitmap != BitmapOrg && !BitmapOrg.isRecycled()) {
			BitmapOrg.recycle();
		} 
		return bitmapDrawable;
	}
	/**
	 * Looks in the memory cache by URL first, then falls back to the PNG on disk for uid and type.
	 * A disk hit is put into the memory cache under the URL, so the next call skips the disk.
	 */
	static public Bitmap getLocalBitmapImage(String url ,long uid,byte load_type)
	{
		Bitmap bitmap=null;
    	bitmap=AJImageCache.GetInstance().FetchImage(url);
    	if(bitmap==null)
    	{
    		bitmap=loadDataInSDCard(uid,load_type);
    		if(bitmap!=null)
			{
				AJImageCache.GetInstance().StoreImage(url, bitmap);
			}
    	}
    	return bitmap;
	}
		
}
