/*
 * Reports one device and install record through AJLogService: StartLog opens a record of a fixed
 * type, the Add calls append values, and EndLog closes it. The values carry no field names, so
 * their meaning rests only on the order of the Add calls.
 */
package com.welvaRen.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.welvaRen.AJConfig;
import com.welvaRen.AJUserConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJLogService;
import com.welvaRen.tools.AJTools;

/**
 * 安装日志上报
 */
public class AJInstallLog {
	
	private int mLogLevel = 1;
	private long mGameId = 1000;
	private long mLogType = 10010;
	private int mScreenWidth;
	private int mScreenHeight;
	
	public void reportLog() {
		long logId = AJLogService.StartLog(mLogLevel, mGameId, mLogType);
		// A negative id means no record was opened, and nothing is sent.
		if (logId > -1) {
			AJLogService.AddString(AJTools.getLocalMacAddress(), logId);
			AJLogService.AddUInt(System.currentTimeMillis(), logId); // 当前时间（毫秒值，手机时间）
			AJLogService.AddUInt(AppleJuice.GetInstance().m_gameID, logId); // 游戏ID
			AJLogService.AddString(getGameVersion(), logId); // 游戏版本号
			AJLogService.AddString(AJConfig.GetInstance().GetVersion(), logId); // SDK版本号
			AJLogService.AddUInt(AJUserConfig.getInstance().getChannelId(), logId); // 渠道ID
			// Fills the width and height fields, so it must run before the two calls that add
			// them.
			getScreenSize();
			AJLogService.AddUInt(mScreenWidth, logId); // 屏幕宽度（像素）
			AJLogService.AddUInt(mScreenHeight, logId); // 屏幕高度（像素）
			AJLogService.AddString(Build.MODEL,logId); // 设备的硬件型号
			AJLogService.AddString(Build.VERSION.RELEASE, logId); // 操作系统版本号
			String[] cpuinfo = AJTools.getCpuInfo();
			// Assumes getCpuInfo returns at least two entries, with the model first and the
			// frequency second.
			AJLogService.AddString(cpuinfo[0], logId); // CPU 型号
			AJLogService.AddString(cpuinfo[1], logId); // CPU 频率
			AJLogService.AddUInt(AJTools.getCpuCount(), logId); // CPU 核心数
			AJLogService.AddString(AJTools.fetch_cpu_info(), logId);
			AJLogService.AddString(AJTools.getTotalMemory(), logId);// RAM 总大小
			AJLogService.AddString(String.valueOf(AJTools.GetDensity()), logId); // 设备屏幕像素密度
			AJLogService.AddString(AJTools.getGLVersion(), logId);	// GLES版本

			AJLogService.EndLog(logId);
		}
	}
	
	/**
	 * 取游戏版本号
	 */
	private String getGameVersion() {
		
		// Stays empty when the package lookup fails, so the record still gets a string.
		String sResult = "";
		Context context = AppleJuice.GetInstance().GetContext();
	       try {
			sResult = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	       
		return sResult;
	}
	
	/**
	 * 取屏幕信息
	 */
	private void getScreenSize() {
		DisplayMetrics dm = AppleJuice.GetInstance().GetContext().getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}
}
