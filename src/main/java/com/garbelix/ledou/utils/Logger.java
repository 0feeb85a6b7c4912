/*
 * Routes the d, i, v, w and e calls to Android's log, an appended file or both, depending on the
 * shared mLogType. A static block runs once at class load: if the switch file exists it reads a
 * type from its first line and sets fileSwitch, after which setLogType is ignored. File output
 * opens one shared append stream on first use and starts a fresh file when the old one has reached
 * 2 MiB.
 */
package com.garbelix.ledou.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

/*
 * 日志记录器
 */
public final class Logger {

	/**
	 * Debug
	 */
	private final static byte TAG_DEBUG = 1;
	/**
	 * Information
	 */
	private final static byte TAG_INFO = 2;
	/**
	 * Verbose
	 */
	private final static byte TAG_VERBOSE = 3;
	/**
	 * Warning
	 */
	private final static byte TAG_WARN = 4;
	/**
	 * Error
	 */
	private final static byte TAG_ERROR = 5;
	/**
	 * Console Log
	 */
	public final static byte LOG_CONSOLE = 0;
	/**
	 * File Log
	 */
	public final static byte LOG_FILE = 1;
	/**
	 * Both
	 */
	public final static byte LOG_BOTH = 2;
	/**
	 * Disabled
	 */
	public final static byte LOG_NULL = -1;
	
	private static final String TAG = "Logger";
	/**
	 * 2 * 1024 * 1024 = 2097152 bytes.
	 */
	private static final int LOG_MAX_SIZE = 1024 * 1024 * 2;
	private static final String LOG_PATH = "/sdcard/QPetFight/flash/download/private/gamezone.log";
	private static final String LOG_SWITCH = "/sdcard/QPetFight/flash/download/private/log_switch.config";

	private static byte mLogType = LOG_CONSOLE;
	private static FileOutputStream fos = null;
	private static boolean fileSwitch = false;

	private Logger() {

	}

	static {
		// 加载是否写入SD卡的配置文件
		File file = new File(LOG_SWITCH);
		if (null != file && file.exists()) {
			// Reset before parsing so an unreadable or out-of-range value leaves console logging.
			mLogType = LOG_CONSOLE;
			fileSwitch = true;
			FileReader fReader = null;
			BufferedReader bReader = null;
			try {
				fReader = new FileReader(file);
				bReader = new BufferedReader(fReader);
				// An empty file makes readLine return null and parseByte throw, which the catch
				// absorbs.
				byte type = Byte.parseByte(bReader.readLine());
				// Only -1 through 2, the LOG_ constants, are accepted.
				if (!(type > LOG_BOTH || type < LOG_NULL)) {
					mLogType = type;
				}
			} catch (Exception e) {
				Log.w(TAG, "exception=" + e.getMessage());
			} finally {
				if (null != bReader) {
					try {
						bReader.close();
					} catch (Exception e) {
						Log.w(TAG, "exception=" + e.getMessage());
					}
				}
				if (null != fReader) {
					try {
						fReader.close();
					} catch (Exception e) {
						Log.w(TAG, "exception=" + e.getMessage());
					}
				}
			}
		}
	}

	public static void setLogType(byte type) {
		// A present switch file fixes the type for the whole process.
		if (!fileSwitch) {
			mLogType = type;
		}
	}
	
	public static byte getLogType() {
		return mLogType;
	}

	public static void d(String tag, String msg) {
		log(tag, msg, TAG_DEBUG, mLogType);
	}

	public static void i(String tag, String msg) {
		log(tag, msg, TAG_INFO, mLogType);
	}

	public static void v(String tag, String msg) {
		log(tag, msg, TAG_VERBOSE, mLogType);
	}

	public static void w(String tag, String msg) {
		log(tag, msg, TAG_WARN, mLogType);
	}

	public static void e(String tag, String msg) {
		log(tag, msg, TAG_ERROR, mLogType);
	}

	/*
	 * 日志记录
	 */
	private static void log(String tag, String msg, byte tagType, byte logType) {
		// LOG_NULL or any other value matches no case, so the message is dropped.
		switch (logType) {
		case LOG_CONSOLE:
		case LOG_BOTH: {
			log(tag, msg, tagType);
			if (logType == LOG_BOTH) {
				writeLog(tag, msg);
			}
			break;
		}
		case LOG_FILE: {
			writeLog(tag, msg);
			break;
		}
		}
	}

	private static void log(String tag, String msg, byte tagType) {
		switch (tagType) {
		case TAG_DEBUG: {
			Log.d(tag, msg);
			break;
		}
		case TAG_INFO: {
			Log.i(tag, msg);
			break;
		}
		case TAG_ERROR: {
			Log.e(tag, msg);
			break;
		}
		case TAG_VERBOSE: {
			Log.v(tag, msg);
			break;
		}
		case TAG_WARN: {
			Log.w(tag, msg);
			break;
		}
		}
	}

	private static void writeLog(String tag, String msg) {
		try {
			// The size check runs only when the stream is first opened, so the file can grow past
			// the limit while the process runs.
			if (fos == null) {
				File file = new File(LOG_PATH);
				if (null != file) {
					if (file.exists()) {
						if (file.length() >= LOG_MAX_SIZE) {
							file.delete();
							file.createNewFile();
						}
					} else {
						file.createNewFile();
					}
				}
				fos = new FileOutputStream(file, true);
			}
			// Each line is the formatted time, a tab, the tag, a tab, the message and a newline.
			String data = TimeFormatter.nowTime(1) + ":\t" + tag + "\t" + msg + "\n";
			fos.write(data.getBytes(), 0, data.getBytes().length);
		} catch (Exception e) {
			Log.w(TAG, e.getMessage());
		}
	}

}
