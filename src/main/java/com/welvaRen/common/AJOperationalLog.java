/*
 * Writes one log record of a fixed type when a root view is opened, holding the view option's enum
 * name, the current time, the game ID, the game version and the SDK version, in that order.
 */
package com.welvaRen.common;

import android.content.Context;

import com.welvaRen.AJConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJLogService;

public class AJOperationalLog {

	/**
	 * 记录log
	 */
	public static void RecordLog(AppleJuice.AJLaunchRootViewOption openViewType) {
		// 获取记录
		long lLogId = AJLogService.StartLog(1, 1000, 10003);
		// -1 means no record was opened, so nothing is added or ended.
		if (lLogId == -1) {
			return;
		}
		// 记录数据
		AJLogService.AddString(openViewType.name(), lLogId);
		AJLogService.AddLong(System.currentTimeMillis(), lLogId); // 当前系统时间
		AJLogService.AddLong(AppleJuice.GetInstance().m_gameID, lLogId); // 游戏ID
		AJLogService.AddString(GetGameVersion(), lLogId); // 游戏版本号
		AJLogService.AddString(AJConfig.GetInstance().GetVersion(), lLogId); // SDK 版本号
		// 结束记录
		AJLogService.EndLog(lLogId);
	}

	/**
	 * 取游戏版本号
	 */
	private static String GetGameVersion() {

		// Stays empty if the package lookup fails.
		String sResult = "";
		Context context = AppleJuice.GetInstance().GetContext();
		try {
			sResult = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sResult;
	}

}
