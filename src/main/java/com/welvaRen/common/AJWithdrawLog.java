/*
 * Reports withdrawal events through AJLogService. Each event is one log record, opened with
 * module, action and subaction codes, filled field by field, and then closed.
 */
package com.welvaRen.common;

import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJLogService;

public class AJWithdrawLog {
	//请求提现日志上报;module:1, action:1000, subaction:10005
	public static void ReportWithdrawLog(long moneyType, long requestMoney, int ret, String billNo, long money)
	{
		// The order of the Add calls is the record layout: a leading int, the game ID, the Uin,
		// the current time in milliseconds, then this call's own values. Calls between StartLog
		// and EndLog must keep this order.
		long logID = AJLogService.StartLog(1, 1000, 10005);
		AJLogService.AddInt(2+1, logID);
		AJLogService.AddLong(AppleJuice.GetInstance().m_gameID, logID);
		AJLogService.AddLong(AppleJuice.GetInstance().m_Uin, logID);
		AJLogService.AddLong(System.currentTimeMillis(), logID);
		AJLogService.AddLong(moneyType, logID);
		AJLogService.AddLong(requestMoney, logID);
		AJLogService.AddInt(ret, logID);
		AJLogService.AddString(billNo, logID);
		AJLogService.AddLong(money, logID);
		AJLogService.EndLog(logID);
	}
	
	//请求提现返回日志上报;module:1, action:1000, subaction:10006
	public static void ReportConfirmLog(long moneyType, long money, int ret, String billNo)
	{
		long logID = AJLogService.StartLog(1, 1000, 10006);
		AJLogService.AddInt(2+1, logID);
		AJLogService.AddLong(AppleJuice.GetInstance().m_gameID, logID);
		AJLogService.AddLong(AppleJuice.GetInstance().m_Uin, logID);
		AJLogService.AddLong(System.currentTimeMillis(), logID);
		AJLogService.AddLong(moneyType, logID);
		AJLogService.AddLong(money, logID);
		// Unlike the request log, the bill number comes before the result code here, and no
		// requested amount is written.
		AJLogService.AddString(billNo, logID);
		AJLogService.AddInt(ret, logID);
		AJLogService.EndLog(logID);
	}
}
