/*
 * Builds and caches the identification strings the game reports about itself: a QUA string for the
 * browser package named by QQBROWSER_PKGNAME, a QUA string for the game, a User-Agent, and a GUID
 * kept both as a string and as a 16-byte array. Each getter builds its value on its first call and
 * stores it in a static field. An empty string (or null for the byte GUID) marks a value that is
 * not built yet. The string GUID is read from preferences under GZ_MGUID_32 when present, and
 * otherwise is generated and committed there. The byte GUID is derived from the string GUID.
 */
package com.garbelix.ledou;

import android.content.pm.PackageInfo;

import com.garbelix.ledou.common.phone.PhoneInfo;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.utils.CommonUtils;
import com.garbelix.ledou.utils.Logger;
import com.garbelix.ledou.utils.PreferencesUtil;

public abstract class AppInfo {
    private static final String TAG = "AppInfo";

	/**
	 * QB版本号默认值
	 */
	private static final float QB_DEFAULT_VERSION = 2.801f;
	/**
	 * QQBrowser运行时候的标识MTT值
	 */
	private static final String QB_MTTCORE = "AMTT_3";
	/**
	 * QQBrowser运行时候的标识MTT Version值
	 */
	private static final String QB_MTTCORE_VERSION = "010195";
	/**
	 * 渠道号
	 */
	private static final String GZ_CHANNEL = "0";
	/**
	 * 平台标识符
	 */
	public static final String GZ_PLATFORM = "ADR";
	/**
	 * 乐斗游戏标识符
	 */
	private static final String GZ_GAME = "ADRLD";

	private static final String QB_NAME = "ADRQB";
	/**
	 * 操作系统语言标识符
	 */
	private static final String GZ_LCID = "6143";
	/**
	 * 静态加密值
	 */
	private static final byte STATIC_ENCODE_NUM = 11;
	/**
	 * GUID一共多少个字节
	 */
	private static final byte GUID_BYTE_LENGTH = 16;
	/**
	 * GUID一共需要32个字符
	 */
	private static final byte GUID_CHAR_LENGTH = 32;
	/**
	 * 磨友平台的游戏QUA信息
	 */
	private static String gzMua = "";
	/**
	 * QQ浏览器平台的QUA信息
	 */
	private static String qbQua = "";
	/**
	 * 磨友平台的游戏User-Agent
	 */
	private static String gzUa = "";
	/**
	 * 磨友平台的游戏二进制GUID唯一标识
	 */
	private static byte[] gzBmguid = null;
	/**
	 * 磨友平台的游戏字符串GUID唯一标识
	 */
	private static String gzSmguid = "";

	public static final String QQBROWSER_PKGNAME = "com.tencent.mtt";
	public static final float QQBROWSER_DEFVERSION = 2.7f;

	/**
	 * Starts as the debug ID. GameZoneApplication's static initializer overwrites it through
	 * setAppId.
	 */
	private static int appId = AppInfo.APPID_DEBUG;
	/* 乐斗正式版的应用ID */
	public static final int APPID_RELEASE = 537033105;
	/* 乐斗Debug版的应用ID */
	public static final int APPID_DEBUG = 537032954;

	public static final byte APP_DEBUG = 1;
	public static final byte APP_RELEASE = 2;

	public static String flashDownPath = "/sdcard/QPetFight/flash/download/private/";
	public static String flashDownPublicPath = "/sdcard/QPetFight/flash/download/public/";
	public static String originDownPath = "/sdcard/QQBrowser/flash/download/private/";
	public static String originDownPublicPath = "/sdcard/QQBrowser/flash/download/public/";

	public static String originDBCacheFolder = "/sdcard/QQBrowser";
	public static String changedDBCacheFolder = "/sdcard/QPetFight";
	public static String clearCacheFolderPath = "/sdcard/QPetFight/flash";

	public static String getQBQUA() {
		// A negative installed version falls back to QB_DEFAULT_VERSION, giving "v2.801". The log
		// line runs on every call, cached or not.
		if ("".equals(qbQua)) {
			float fVersion = CommonUtils.getPackageVersion(AppEngine.getInstance().getContext(), QQBROWSER_PKGNAME);
			if (fVersion < 0f) {
				fVersion = QB_DEFAULT_VERSION;
			}
			qbQua = AppInfo.buildQUA(QB_NAME, "v" + fVersion, QB_MTTCORE, QB_MTTCORE_VERSION, GZ_CHANNEL, GZ_LCID);
		}
		Logger.d(TAG, "QB_QUA = " + qbQua);

		return qbQua;
	}

	public static String getMQUA() {
		if ("".equals(gzMua)) {
			gzMua = AppInfo.buildQUA(GZ_GAME, appVersion(), QB_MTTCORE, QB_MTTCORE_VERSION, GZ_CHANNEL, GZ_LCID);
		}
		return gzMua;
	}

	public static String getUA() {
		if ("".equals(gzUa)) {
			gzUa = buildUA();
			Logger.d(TAG, gzUa);
		}
		return gzUa;
	}

	public static String getSMGUID() {
		// The first caller loads the GUID from preferences, or builds and commits a new one when
		// the stored value is empty. Later calls and later runs then return the same string.
		synchronized (gzSmguid) {
			if ("".equals(gzSmguid)) {
				String guidString = PreferencesUtil.getString("GZ_MGUID_32", "");
				if ("".equals(guidString)) {
					guidString = buildSMGUID();
					PreferencesUtil.commit("GZ_MGUID_32", guidString);
				}
				gzSmguid = guidString;
			}
		}
		return gzSmguid;
	}

	public static String getQAB() {
		return " CPU/" + PhoneInfo.getCPUSpeed() + " MEM/" + PhoneInfo.getTotalMemory();
	}

	public static byte[] getBMGUID() {
		synchronized (gzSmguid) {
			if (gzBmguid == null) {
				gzBmguid = buildBMGUID();
			}
		}
		return gzBmguid;
	}

	private static String buildQUA(String sfName, String sfVersion, String mtt, String mttVersion, String chType, String lcid) {
		StringBuffer qua = new StringBuffer();
		int[] indexArr = { 0, 2 };
		// sfVersion needs at least four characters, or charAt throws. With "v2.801" and QB_NAME,
		// characters 1 and 3 are '2' and '8', so the name becomes "ADRQB28_GA".
		String name = sfName + sfVersion.charAt(1) + sfVersion.charAt(3);
		name += "_GA";
		String version = CommonUtils.deleteStringCharAt(sfVersion, indexArr);
		// The layout is name/version&mtt/mttVersion&ADR&pixels&model&channel&lcid&osRelease&V3.
		// Pixels is width times height, so 480 by 800 is written as 384000.
		qua.append(name).append("/");
		qua.append(version).append("&");
		qua.append(mtt).append("/");
		qua.append(mttVersion).append("&");
		qua.append(GZ_PLATFORM).append("&");
		qua.append(PhoneInfo.getDeviceMatricsWidth() * PhoneInfo.getDeviceMatricsHeight()).append("&");
		qua.append(PhoneInfo.getDeviceModel()).append("&");
		qua.append(chType).append("&");
		qua.append(lcid).append("&");
		qua.append(PhoneInfo.getOSRelease()).append("&");
		qua.append("V3");
		return qua.toString();
	}

	private static String buildUA() {
		// substring(1, 4) takes the three characters after "v", so "v1.23" gives "1.2". Shorter
		// versions throw StringIndexOutOfBoundsException.
		gzUa = "GameZone/" + appVersion().substring(1, 4) + "/Adr (Linux; U; " + android.os.Build.VERSION.RELEASE + "; zh-cn; "
				+ android.os.Build.MODEL + " Build/" + android.os.Build.DISPLAY + "; " + PhoneInfo.getDeviceMatricsWidth() + "*"
				+ PhoneInfo.getDeviceMatricsHeight() + ")" + getQAB();
		return gzUa;
	}

	// 字符串GUID = 时间戳毫秒值＋IMEI值＋随机数（0~9）一共32位 + 加密(可以看STATIC_ENCODE_NUM)
	// 二进制GUID = 压缩字符串GUID，最终得到16字节
	private static String attachStrGUID() {
		String sTimeStamp = String.valueOf(CommonUtils.getTimeStampMillis());
		String sImei = PhoneInfo.getIMEI(AppEngine.getInstance().getContext());
		return sTimeStamp + sImei;
	}

	public static String buildSMGUID() {
		StringBuffer guid = new StringBuffer();
		String sMGUID = attachStrGUID();
		guid.append(sMGUID);
		// A 13-digit timestamp plus a 15-digit IMEI is 28 characters, so 4 random digits are
		// added. At 32 characters or more, the loop adds nothing.
		int remainLen = GUID_CHAR_LENGTH - sMGUID.length();
		for (int i = 0; i < remainLen; i++)
			guid.append(CommonUtils.getRandomNum(10)); // 随机数（0~9）
		byte[] guidByte = CommonUtils.transStrToBytes(guid.toString(), guid.toString().length());
		if (guidByte != null) // MGUID加密
			CommonUtils.encodeBytesNum(guidByte, STATIC_ENCODE_NUM);
		return CommonUtils.bytesToString(guidByte);
	}

	public static byte[] buildBMGUID() {
		byte[] guidByte = new byte[GUID_BYTE_LENGTH];
		// Fills gzSmguid from the same preferences key first, so the bytes come from the stored
		// string GUID.
		if ("".equals(gzSmguid)) {
			String guidString = PreferencesUtil.getString("GZ_MGUID_32", "");
			if ("".equals(guidString)) {
				guidString = getSMGUID();
				PreferencesUtil.commit("GZ_MGUID_32", guidString);
			}
			gzSmguid = guidString;
		}
		getHalfStrValue(gzSmguid, guidByte);
		return guidByte;
	}

	/**
	 * 将字符串GUID压缩为二进制GUID
	 */
	private static void getHalfStrValue(String sValue, byte[] halfValue) {
		// If the conversion returns null, halfValue is left untouched, and buildBMGUID returns 16
		// zero bytes.
		byte[] tmpBytes = CommonUtils.transStrToBytes(sValue, sValue.length());
		if (tmpBytes != null) {
			CommonUtils.compressHalfBytesSimple(tmpBytes, halfValue);
		}
	}

	/**
	 * 获取应用版本，格式为 "v" + versionName
	 */
	public static String appVersion() {
		// Stays "v0.0" when the package info is null or the lookup throws. The exception is only
		// logged.
		String version = "v0.0";
		try {
			PackageInfo packageInfo = AppEngine.getInstance().getContext().getPackageManager().getPackageInfo(AppEngine.getInstance().getContext().getPackageName(), 0);
			if (packageInfo != null)
				version = "v" + packageInfo.versionName;
		} catch (Exception e) {
			Logger.w(TAG, "[appVersion] exception=" + e.getMessage());
		}
		return version;
	}

	public static String appFormatVersion() {
		// After the "v" is dropped, a dot goes after the third character: "1.23" becomes "1." +
		// "2" + "." + "3" = "1.2.3". Fewer than three characters throws.
		String appVersion = appVersion().substring(1);
		return appVersion.substring(0, 2) + appVersion.substring(2, 3) + "." + appVersion.substring(3);
	}

	public static int getAppId() {
		return appId;
	}

	public static void setAppId(int appId) {
		AppInfo.appId = appId;
	}

}
