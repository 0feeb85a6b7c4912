/*
 * Holds screen size and status bar height in static fields, and reads device facts from Android
 * APIs and /proc files. Screen width and height stay 0 until setDisplayMatrics is called. The
 * status bar height stays 0 until setStatusBarHeight runs with an Activity, and the getters return
 * whatever was last stored. The IMEI, line number, model and release come straight from
 * TelephonyManager and Build. Memory and CPU figures come from running cat on a /proc file,
 * scanning the lines for a key and parsing digits out of the first matching line, with 0 returned
 * on any failure.
 */
package com.garbelix.ledou.common.phone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Window;

import com.garbelix.ledou.R;
import com.garbelix.ledou.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 获取手机当前的一些信息
 */
public abstract class PhoneInfo {
	/**
	 * Tag passed to Logger.w by both /proc readers.
	 */
	private static final String TAG = "PhoneInfo";
	
	/* 屏幕宽、高  */
	private static int displayWidth   = 0;
	private static int displayHeight  = 0;
	/* 状态栏高  */
	private static int statusBarHeight = 0;
	
	/**
	 * 设置屏幕的宽和高
	 * 
	 * @param displayWidth 屏幕的宽
	 * @param displayHeight 屏幕的高
	 */
	public static void setDisplayMatrics(int displayWidth, int displayHeight) {
		// No checks are made: any values, including 0 or negatives, are stored as given and
		// returned by the getters below.
		PhoneInfo.displayWidth  = displayWidth;
		PhoneInfo.displayHeight = displayHeight;
	}
	
	/**
	 * 获取屏幕的宽度
	 * 
	 * @return 屏幕的宽度（单位：像素）
	 */
	public static int getDeviceMatricsWidth() {
		// Returns 0 until setDisplayMatrics has run.
		return displayWidth;
	}
	
	/**
	 * 获取屏幕的高度
	 * 
	 * @return 屏幕的高度（单位：像素）
	 */
	public static int getDeviceMatricsHeight() {
		return displayHeight;
	}
	
	/**
	 * 获取状态栏高度
	 * 
	 * @return 状态栏的高度
	 */
	public static int getStatusBarHeight() {
		// Returns 0 until setStatusBarHeight has stored a value.
		return statusBarHeight;
	}
	
	/**
	 * 根据activity的可见区域计算状态栏高度，只计算一次；取不到时使用默认尺寸
	 */
	public static void setStatusBarHeight(Activity activity) {
		// Runs only while the stored height is 0, so the first Activity passed in fixes the value
		// for the whole process; later calls do nothing.
		if (0 == statusBarHeight) {
			final Rect rectgle = new Rect();
			final Window window = activity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
			// The visible frame starts just below the status bar, so its top y coordinate is taken
			// as the bar height.
			statusBarHeight = rectgle.top;
			// A top of 0 or less gives no usable height, so the statebar_height dimension is used
			// instead, rounded from its float pixel value (24.6 becomes 25).
			if (statusBarHeight <= 0) {
				statusBarHeight = Math.round(activity.getResources().getDimension(R.dimen.statebar_height));
			} 
		}
	}
	
	/**
	 * 获取设备号（IMEI）.该信息通常和手机的硬件有关
	 * 
	 * @param context 上下文对象
	 * @return IMEI(international mobile equipment identity)即国际移动设备身份码
	 */
	public static String getIMEI(Context context) {
		// TelephonyManager is looked up again on each call; nothing is cached.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		return imei;
	}
	
	/**
	 * 获取手机号
	 * 
	 * @param context 上下文对象 
	 * @return 手机号
	 */
	public static String getLine1Number(Context context) {
		// 手机号并不是一直都可以获得到的，当其为空的时候，也可能意味着SIM卡未启用
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String num= tm.getLine1Number();
		return num;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return 手机的型号
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}
	
	/**
	 * 获取Android版本
	 * 
	 * @return 软件系统版本
	 */
	public static String getOSRelease() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取系统总内存，读取"/proc/meminfo"中的MemTotal行
	 *  
	 * @return 系统的总内存（单位：MB）
	 */
	public static int getTotalMemory() {
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		String cmd = "/system/bin/cat";
		String args = "/proc/meminfo";
		int memory = 0;
		try {
			// The command and its argument are separate array entries, so no shell parses them;
			// the process output is the file's contents.
			final String[] c = { cmd, args };
			final ProcessBuilder pb = new ProcessBuilder(c);
			final Process pro = pb.start();	
			inputStreamReader = new InputStreamReader(pro.getInputStream());
			bufferedReader = new BufferedReader(inputStreamReader);
			int rowNum = 1;
			String str = null;
			while (true) {
				str = bufferedReader.readLine();
				if (str != null) {
					// Only the first line containing MemTotal is used; if none appears, the loop
					// ends at end of stream with memory still 0.
					if (str.contains("MemTotal")) {
						final String tempStr = str.replaceAll("\\D+", ""); //清除非数字字符（包含其他的空格和空白符等）
						memory = Integer.parseInt(tempStr);
						// /proc/meminfo reports kB, so shifting right by 10 divides by 1024:
						// "MemTotal: 2048000 kB" becomes 2048000 and then 2000 MB.
						memory = memory >> 10;
						break;
					}
				} else {
					break;
				}
				rowNum++;
			}
		} catch (Exception e0) {
			// Any failure, such as the process not starting or digits that do not parse, is logged
			// and reported as 0.
			Logger.w(TAG, "[getTotalMemory] exception=" + e0.getMessage());
			memory = 0;
		} finally {
			// Both readers are closed whether or not parsing succeeded; errors while closing are
			// only logged.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch(Exception e) {
					Logger.w(TAG, "[getTotalMemory] exception=" + e.getMessage());
				}
			}
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch(Exception e) {
					Logger.w(TAG, "[getTotalMemory] exception=" + e.getMessage());
				}
			}
		}

		return memory;
	}

	/**
	 * Get the cpu's BogoMIPS value from /proc/cpuinfo.
	 * 
	 * @return integer part of the BogoMIPS value, 0 on failure.
	 */
	public static int getCPUSpeed() {
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		String cmd = "/system/bin/cat";
		String cmdPath = "/proc/cpuinfo";
		int speed = 0;
		try {
			final String[] c = { cmd, cmdPath };
			final ProcessBuilder pb = new ProcessBuilder(c);
			final Process pro = pb.start();	
			inputStreamReader = new InputStreamReader(pro.getInputStream());
			bufferedReader = new BufferedReader(inputStreamReader);
			String str = null;
			int rowNum = 1;
			while (true) {
				str = bufferedReader.readLine();
				if (str != null) {
					if (str.contains("BogoMIPS")) {
						// The class intersection removes everything except digits and dots, so
						// "BogoMIPS : 38.40" becomes "38.40".
						final String tempStr = str.replaceAll("[[\\D+]&&[^.]]", "");
						// The cast drops the fraction, so 38.40 gives 38; only the first BogoMIPS
						// line counts, and if none appears the result stays 0.
						speed = (int) Float.parseFloat(tempStr);
						break;
					}
				} else {
					break;
				}
				rowNum++;
			}
		} catch (Exception e) {
			// Any failure is logged and yields 0.
			Logger.w(TAG, "[getCpuSpeed] exception=" + e.getMessage());
			speed = 0;
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch(Exception e) {
					Logger.w(TAG, "[getCpuSpeed] exception=" + e.getMessage());
				}
			}
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch(Exception e) {
					Logger.w(TAG, "[getCpuSpeed] exception=" + e.getMessage());
				}
			}
		}
		
		return speed;
	}

}
