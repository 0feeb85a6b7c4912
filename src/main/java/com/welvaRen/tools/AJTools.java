/*
 * Groups stateless helpers around Android APIs. Resource lookups reflect on the host's R class.
 * Bitmap helpers draw a mask and keep the source only inside it with SRC_IN. Device facts are read
 * from the system services or from /proc and /sys text files, with "" or null when unreadable.
 */
package com.welvaRen.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.welvaRen.AppleJuice;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers of the SDK: resources by name, toasts, screen, bitmaps, device and app facts,
 * time texts and XML lookup. Helpers without a context argument use AppleJuice's context.
 */
public class AJTools {

	/**
	 * Last values written by GetScreenWidth and GetScreenHeight.
	 */
	public static long s_screenWidth = 0;
	public static long s_screenHeight = 0;

	/**
	 * Looks a resource id up by reflection in the nested class {@code type} of the R class
	 * {@code rClass}; 0 when the class or the field does not exist.
	 */
	public static int reflectResouce(String rClass, String type, String name) {
		// For example rClass "com.x.R" with type "id" loads "com.x.R$id"; 0 is never a valid
		// resource id, so callers can test for it.
		try {
			Class<?> cls = Class.forName(rClass + "$" + type);
			Field field = cls.getField(name);
			return field.getInt(null);
		} catch (Exception e) {
			AJLog.w("AJTools", "resource not found: " + type + "/" + name);
			return 0;
		}
	}

	public static int GetIDByName(String name) {
		// AJGlobalInfo.game_R_className names the host app's R class.
		return reflectResouce(AJGlobalInfo.game_R_className, "id", name);
	}

	public static int GetLayoutByName(String name) {
		return reflectResouce(AJGlobalInfo.game_R_className, "layout", name);
	}

	public static int GetDrawableByName(String name) {
		return reflectResouce(AJGlobalInfo.game_R_className, "drawable", name);
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	/**
	 * Asks with msg and opens url in the browser on confirm.
	 */
	public static void showLinkDialog(final Activity activity, String msg, final String url) {
		if (activity == null) {
			return;
		}
		new AlertDialog.Builder(activity).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						activity.startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
	}

	public static String screenOrient(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// A square screen counts as portrait.
		return dm.widthPixels > dm.heightPixels ? "landscape" : "portrait";
	}

	public static long GetScreenWidth(Context context) {
		// The value is also cached in s_screenWidth.
		s_screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		return s_screenWidth;
	}

	public static long GetScreenHeight(Context context) {
		s_screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		return s_screenHeight;
	}

	public static int getStatusBarHeight() {
		Context context = AppleJuice.GetInstance().GetContext();
		// Looked up by name among the platform's resources; 0 when the platform has no such
		// dimension.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static float GetDensity() {
		return AppleJuice.GetInstance().GetContext().getResources().getDisplayMetrics().density;
	}

	public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		// ARGB_8888 keeps the cut-off corners transparent; SRC_IN then keeps source pixels only
		// where the rounded rectangle was drawn.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Crops the bitmap to a circle, leaving {@code inset} pixels of transparent border.
	 */
	public static Bitmap GetCircleBitmap(Bitmap bitmap, int inset) {
		// The output is a square of the shorter side, cut from the top-left. The inset is capped
		// at a quarter of that side, and the radius is at least 1. For 100x80 with inset 30: size
		// 80, inset 20, radius 20.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		float radius = Math.max(1, size / 2f - Math.min(inset, size / 4));
		canvas.drawCircle(size / 2f, size / 2f, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(0, 0, size, size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * Repeats the bitmap horizontally to the given width.
	 */
	public static Bitmap createRepeater(int width, Bitmap src) {
		// Rounds up so the last copy reaches the edge: width 250 from a 100-wide source draws 3
		// copies, and the third is clipped at 250.
		int count = (width + src.getWidth() - 1) / src.getWidth();
		Bitmap bitmap = Bitmap.createBitmap(width, src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < count; i++) {
			canvas.drawBitmap(src, i * src.getWidth(), 0, null);
		}
		return bitmap;
	}

	/**
	 * Scales the bitmap to w x h, turned by {@code degree}.
	 */
	public static Drawable resizeImage(Bitmap bitmap, int w, int h, int degree) {
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		// Scaling comes before rotation, so a 90-degree turn yields h x w; other angles enlarge
		// the bounds.
		matrix.postScale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		matrix.postRotate(degree);
		Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return new BitmapDrawable(resized);
	}

	public static boolean IsNetworkAvailable() {
		Context context = AppleJuice.GetInstance().GetContext();
		// Without a context or a connectivity service the network counts as unavailable.
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) AppleJuice.GetInstance().GetContext().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		// "" when there is no Wi-Fi service or no connection info.
		return info == null ? "" : info.getMacAddress();
	}

	/**
	 * @return {model, frequency in kHz}
	 */
	public static String[] getCpuInfo() {
		String[] cpuInfo = {"", ""};
		// Tries the "Hardware" line, then "model name"; the value is the text after the first
		// colon.
		String model = readLineStartingWith("/proc/cpuinfo", "Hardware");
		if (model == null) {
			model = readLineStartingWith("/proc/cpuinfo", "model name");
		}
		if (model != null) {
			cpuInfo[0] = model.substring(model.indexOf(':') + 1).trim();
		}
		// Maximum frequency of cpu0 as the kernel reports it; "" when unreadable.
		String freq = readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		if (freq != null) {
			cpuInfo[1] = freq.trim();
		}
		return cpuInfo;
	}

	public static int getCpuCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	public static String fetch_cpu_info() {
		// Tries "Features", then "flags"; "" when neither is found.
		String features = readLineStartingWith("/proc/cpuinfo", "Features");
		if (features == null) {
			features = readLineStartingWith("/proc/cpuinfo", "flags");
		}
		return features == null ? "" : features.substring(features.indexOf(':') + 1).trim();
	}

	public static String getTotalMemory() {
		String line = readLineStartingWith("/proc/meminfo", "MemTotal");
		// The unit is kept: "MemTotal: 2048000 kB" gives "2048000 kB".
		return line == null ? "" : line.substring(line.indexOf(':') + 1).trim();
	}

	public static String getGLVersion() {
		ActivityManager am = (ActivityManager) AppleJuice.GetInstance().GetContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
		return info == null ? "" : info.getGlEsVersion();
	}

	public static String getAppVersionName() {
		Context context = AppleJuice.GetInstance().GetContext();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * @return "installed" when the package is on the device, else "unStalled"
	 */
	public static String isInstalledApp(Context context, String packageName, boolean needUpdate) {
		if (packageName == null) {
			return "unStalled";
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return "installed";
		} catch (PackageManager.NameNotFoundException e) {
			return "unStalled";
		}
	}

	public static void installApp(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The APK is passed as a file Uri with the package-archive MIME type.
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static void unstallApp(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean checkApkIsExist(Context context, String apkPath) {
		return apkPath != null && new File(apkPath).exists();
	}

	/**
	 * Returns the download link to use for url (trimmed; null stays null).
	 */
	public static String resetLink(Context context, String url) {
		return url == null ? null : url.trim();
	}

	/**
	 * A cache file is expired once it is older than AJGlobalInfo.MaxImageUpdateTime.
	 */
	public static boolean isCacheFileExpired(File file) {
		// File.lastModified is 0 for a missing file, so a missing file counts as expired.
		return System.currentTimeMillis() - file.lastModified() > AJGlobalInfo.MaxImageUpdateTime;
	}

	/**
	 * Describes how long ago the time {@code ms} (milliseconds) was.
	 */
	public static String GetTimeDescription(long ms) {
		// Age in seconds: under 60 gives "刚刚", then minutes, hours, and days below 30 days; 7200
		// gives "2小时前". A future time gives a negative age and so "刚刚".
		long diff = (System.currentTimeMillis() - ms) / 1000;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 86400) {
			return diff / 3600 + "小时前";
		} else if (diff < 86400L * 30) {
			return diff / 86400 + "天前";
		}
		// Thirty days or older shows the date in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	/**
	 * Formats a time given in seconds as text.
	 */
	public static String getCurrentTime(String seconds) {
		try {
			// Seconds are multiplied by 1000; text that is not a number is returned unchanged.
			long sec = Long.parseLong(seconds.trim());
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(sec * 1000));
		} catch (NumberFormatException e) {
			return seconds;
		}
	}

	public static Element GetFirstElementByTagName(Element parent, String tagName) {
		if (parent == null) {
			return null;
		}
		// getElementsByTagName searches all descendants in document order, so the first match can
		// be nested.
		NodeList list = parent.getElementsByTagName(tagName);
		if (list == null || list.getLength() == 0) {
			return null;
		}
		return (Element) list.item(0);
	}

	private static String readFirstLine(String path) {
		try {
			// Returns null if the file cannot be opened or read.
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				return reader.readLine();
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static String readLineStartingWith(String path, String prefix) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// The first line that begins with the prefix wins; null if there is none or
					// the file cannot be read.
					if (line.startsWith(prefix)) {
						return line;
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
		}
		return null;
	}
}
