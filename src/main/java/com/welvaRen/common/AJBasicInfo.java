/*
 * Collects one login diagnostics record per StartLog/EndLog pair and sends it through
 * AJLogService. StartLog resets every field and both timing maps and opens a log handle. Between
 * the two calls, callers set connection IPs and error codes and time named steps with
 * StartTiming/EndTiming. EndLog fills in device, network and game details, copies the known timing
 * keys into fields, appends all values in a fixed order and closes the handle. Anything set or
 * timed before StartLog is wiped by its reset.
 */
package com.welvaRen.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.welvaRen.AJConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJLogService;
import com.welvaRen.tools.AJLog;

import java.util.HashMap;

public class AJBasicInfo {
	private static AJBasicInfo m_instance = null;
	
	/**
	 * The level, together with the id and type below, is passed to AJLogService.StartLog when a
	 * record opens.
	 */
	private int m_logLevel = 1;			
	private int m_appleJuiceId = 1000;			// 1000
	private int m_logType = 10001;				// 10001
	private long m_logId;						// 日志句柄

	private int m_areaId;						// 游戏大区
	private long m_uin;							// 用户uin
	private String m_netEnvironment;			// 网络环境: wifi, gprs, 3g 等.
	private String m_operators;					// 运营商: 中国移动, 中国联通, 中国电信 等.
	private String m_phoneModel;				// 手机型号
	private String m_phoneSoftware;				// 手机系统版本
	private String m_appleJuiceVersion;				// Apple Juice 版本
	private long m_time;						// 日志开始时间戳, 单位: 毫秒.

	private long m_gameId;						// 游戏id
	private String m_gameVer;					// 游戏版本

	private String m_mconnIp;					// mconn ip
	private int m_mconnError;					// mconn错误码
	private long m_mconnTotalTime;				// mconn完整消耗时间
	private long m_mconnTime;					// mconn指令消耗的时间
	private long m_mconnAccountTime;			// mconn游戏账户登录消耗的时间
	private long m_mconnEmailAccountTime;
	private long m_mconnVerifyCodeTime;			// mconn验证码消耗的时间

	private String m_tconnIp;					// tconnip
	private int m_tconnError;					// tconn错误码
	private long m_tconnTotalTime;				// tconn完整消耗的时间
	private long m_tconnTime;					// tconn指令消耗的时间
	private long m_tconnFirstTime;				// tconn第一次发包的时间
	private long m_tconnSecondTime;				// tconn第二次发包的时间
	private long m_tconnThirdTime;				// tconn第三次发包的时间

	private HashMap<String, Long> m_mapTime = new HashMap<String, Long>();	// 保存消耗的时间
	/**
	 * Start times in ms of steps still being timed, keyed by the same names as m_mapTime.
	 */
	private HashMap<String, Long> m_mapStartTime = new HashMap<String, Long>();

	private AJBasicInfo() {

	}

	public static AJBasicInfo GetInstance() {
		if (m_instance == null) {
			m_instance = new AJBasicInfo();
		}
		return m_instance;
	}

	public void StartLog() {
		// The reset runs first, so m_time set below is not cleared again.
		InitLogData();
		m_logId = AJLogService.StartLog(m_logLevel, m_appleJuiceId, m_logType);
		m_time = System.currentTimeMillis();
	}

	public void EndLog() {
		SetPublicInfo();		// 设置公共信息
		SetLoginInfo();				// 设置登录信息
		// Both setters must run before AddLog, since AddLog only writes the fields.
		AddLog();
		AJLogService.EndLog(m_logId);
	}

	private void InitLogData() {
		m_mapTime.clear();
		m_mapStartTime.clear();

		m_areaId = 0;
		m_uin = 0;
		m_netEnvironment = null;
		m_operators = null;
		m_phoneModel = null;
		m_phoneSoftware = null;
		m_appleJuiceVersion = null;
		m_time = 0;

		m_gameId = 0;
		m_gameVer = null;

		m_mconnIp = null;
		m_mconnError = 0;
		m_mconnTotalTime = 0;
		m_mconnTime = 0;
		m_mconnAccountTime = 0;
		m_mconnEmailAccountTime = 0;
		m_mconnVerifyCodeTime = 0;

		m_tconnIp = null;
		m_tconnError = 0;
		m_tconnTotalTime = 0;
		m_tconnTime = 0;
		m_tconnFirstTime = 0;
		m_tconnSecondTime = 0;
		m_tconnThirdTime = 0;
	}

	private void SetPublicInfo() {
		// The area id is always written as 3.
		m_areaId = 3;
		m_uin = AppleJuice.GetInstance().m_Uin;
		m_netEnvironment = GetNetEnvironment();
		m_operators = GetOperators();
		m_phoneModel = GetPhoneModel();
		m_phoneSoftware = GetPhoneSoftware();
		m_appleJuiceVersion = AJConfig.GetInstance().GetVersion();
	}

	private void SetLoginInfo() {
		m_gameId = AppleJuice.GetInstance().m_gameID;
		m_gameVer = GetGameVersion();
		// Only these keys are copied. A key never timed leaves its field at the 0 set by
		// InitLogData, and durations stored under other names are not written.
		if(m_mapTime.get("MconnTotalTime")!=null)
			m_mconnTotalTime = m_mapTime.get("MconnTotalTime");
		
		if(m_mapTime.get("Mconn")!=null)
			m_mconnTime = m_mapTime.get("Mconn");
		
		if(m_mapTime.get("MconnAccountTime")!=null)
			m_mconnAccountTime = m_mapTime.get("MconnAccountTime");
		
		if(m_mapTime.get("MconnEmailAccountTime")!=null)
			m_mconnEmailAccountTime = m_mapTime.get("MconnEmailAccountTime");
		
		if(m_mapTime.get("MconnVerifyCodeTime")!=null)
			m_mconnVerifyCodeTime = m_mapTime.get("MconnVerifyCodeTime");
		
		
		if(m_mapTime.get("TconnTotalTime")!=null)
			m_tconnTotalTime = m_mapTime.get("TconnTotalTime");
		
		if(m_mapTime.get("Tconn")!=null)
			m_tconnTime = m_mapTime.get("Tconn");
		
		if(m_mapTime.get("TconnFirstTime")!=null)
			m_tconnFirstTime = m_mapTime.get("TconnFirstTime");
		
		if(m_mapTime.get("TconnSecondTime")!=null)
			m_tconnSecondTime = m_mapTime.get("TconnSecondTime");
		
		if(m_mapTime.get("TconnThirdTime")!=null)
			m_tconnThirdTime = m_mapTime.get("TconnThirdTime");
	}

	private void AddLog() {
		// Values are appended in exactly this sequence, so reordering these calls changes which
		// value each position of the record holds.
		AJLogService.AddInt(m_areaId, m_logId);
		AJLogService.AddLong(m_uin, m_logId);
		AJLogService.AddString(m_netEnvironment, m_logId);
		AJLogService.AddString(m_operators, m_logId);
		AJLogService.AddString(m_phoneModel, m_logId);
		AJLogService.AddString(m_phoneSoftware, m_logId);
		AJLogService.AddString(m_appleJuiceVersion, m_logId);
		AJLogService.AddLong(m_time, m_logId);
		AJLogService.AddLong(m_gameId, m_logId);
		AJLogService.AddString(m_gameVer, m_logId);

		AJLogService.AddString(m_mconnIp, m_logId);
		AJLogService.AddInt(m_mconnError, m_logId);
		AJLogService.AddLong(m_mconnTotalTime, m_logId);
		AJLogService.AddLong(m_mconnTime, m_logId);
		AJLogService.AddLong(m_mconnAccountTime, m_logId);
		AJLogService.AddLong(m_mconnEmailAccountTime, m_logId);
		AJLogService.AddLong(m_mconnVerifyCodeTime, m_logId);

		AJLogService.AddString(m_tconnIp, m_logId);
		AJLogService.AddInt(m_tconnError, m_logId);
		AJLogService.AddLong(m_tconnTotalTime, m_logId);
		AJLogService.AddLong(m_tconnTime, m_logId);
		AJLogService.AddLong(m_tconnFirstTime, m_logId);
		AJLogService.AddLong(m_tconnSecondTime, m_logId);
		AJLogService.AddLong(m_tconnThirdTime, m_logId);

		AJLog.w("AJBasicInfo", "add log, logID = " + m_logId);
	}

	private String GetNetEnvironment() {
		String sResult = "";
		ConnectivityManager conManager = (ConnectivityManager) AppleJuice.GetInstance().GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		if(conManager != null) {
			NetworkInfo info = conManager.getActiveNetworkInfo();
			if(info != null){
				// The subtype name is preferred; when it is empty the type name, such as WIFI, is
				// used. A missing manager or no active network gives an empty string.
				if(info.getSubtypeName()!=null&&info.getSubtypeName().length()!=0) 
					sResult = info.getSubtypeName();
				else
					sResult = info.getTypeName();	
			}
		}
		return sResult;
	}

	private String GetOperators() {
		String sResult = "";
		TelephonyManager telManager = (TelephonyManager) AppleJuice.GetInstance().GetContext().getSystemService(Context.TELEPHONY_SERVICE);
		
		// getSimOperator gives the MCC+MNC string. Only the listed codes map to a carrier name,
		// and any other code, or none, gives an empty string.
		String sOperator = telManager.getSimOperator();
		if (sOperator != null && sOperator.length() > 0) {
			if (sOperator.equals("46000") || sOperator.equals("46002") || sOperator.equals("46007")) {
				sResult = "中国移动";
			} else if (sOperator.equals("46001")) {
				sResult = "中国联通";
			} else if (sOperator.equals("46003")) {
				sResult = "中国电信";
			}
		}
		return sResult;
	}

	private String GetGameVersion() {
		String sResult = "";
		Context context = AppleJuice.GetInstance().GetContext();
		try {
			// If the package lookup fails, the version stays an empty string.
			sResult = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sResult;
	}
	
	private String GetPhoneModel() {
		String sResult = Build.MODEL;
		return sResult;
	}
	
	private String GetPhoneSoftware() {
		String sResult = Build.VERSION.RELEASE;				// 获取android当前系统的版本号
		return sResult;
	}

	public void StartTiming(String sKey) {
		// Calling again with the same key restarts that step's timer.
		m_mapStartTime.put(sKey, System.currentTimeMillis());
	}

	public void EndTiming(String sKey) {

		// An EndTiming with no matching start is ignored. For example, a step started at 1000 ms
		// and ended at 1250 ms stores 250 under its key, replacing any earlier duration. The start
		// is then dropped, so a second EndTiming does nothing.
		if (m_mapStartTime.get(sKey)  != null) {
			Long lTime = System.currentTimeMillis() - m_mapStartTime.get(sKey);
			m_mapStartTime.remove(sKey);

			m_mapTime.put(sKey, lTime);
		}
	}

	/**
	 * Handle of the current record; it is only meaningful after StartLog.
	 */
	public long GetLogId() {
		return m_logId;
	}

	/**
	 * This setter and the three below take effect only when called after StartLog, because
	 * StartLog resets these fields.
	 */
	public void SetMconnIp(String sIp) {
		m_mconnIp = sIp;
	}

	public void SetMconnError(int nError) {
		m_mconnError = nError;
	}

	public void SetTconnIp(String sIp) {
		m_tconnIp = sIp;
	}

	public void SetTconnError(int nError) {
		m_tconnError = nError;
	}
}
