/*
 * Reports one record for each tip shown or clicked, holding the game ID, the user number, the tip
 * ID and the display-or-click value, added in that order.
 */
package com.welvaRen.common;

import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJLogService;

/**
 * Tips条上报
 */

public class AJTipsLog {

	private int mLogLevel = 1;
	private long mGameId = 1000;
	private long mLogType = 10008;

	/**
	 * @param tipsId 
	 * 			Tips 的ID
	 * @param isClick 	
	 * 			展示或点击类型
	 */
	public void reportLog(long tipsId, int isClick) {
		long logId = AJLogService.StartLog(mLogLevel, mGameId, mLogType);
		// A negative id means no record was opened.
		if (logId > -1) {
			AJLogService.AddLong(AppleJuice.GetInstance().m_gameID, logId); // 当前游戏的ID
			AJLogService.AddLong(AppleJuice.GetInstance().m_Uin, logId); // 当前用户号码
			AJLogService.AddLong(tipsId, logId);
			AJLogService.AddInt(isClick, logId);
			AJLogService.EndLog(logId);
		}
	}
}
