/*
 * Measures how long the app stays in the foreground and writes each span as a log record through
 * AJLogService. A daemon timer polls every 30 seconds to see whether the top running task belongs
 * to this package. Going to the background ends the current record, and coming back starts a new
 * one. The shared instance comes from getInstance, and finish stops the polling and closes the
 * open record.
 */
package com.welvaRen.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJLogService;
import com.welvaRen.tools.AJLog;

import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class AJAppTimeLog {

	private static AJAppTimeLog mInstance = null;
	private int mLogLevel = 1;
	private long mGameId = 1000;
	private long mLogType = 10009;
	private long mStartTime;
	private long mUseTime;
	private int mTimeZone;
	private long mLogId = -1;
	private Timer mTimer;
	/**
	 * Starts true, so the first poll in the foreground changes nothing; the first record needs an
	 * explicit startLog call.
	 */
	private boolean mIsRunning = true;
	private String mPackageName = AppleJuice.GetInstance().GetContext().getPackageName();

	public AJAppTimeLog() {

		// mTimer is still null at construction, so a new daemon timer is created here.
		if (mTimer != null) {
			mTimer.cancel();
		} else {
			mTimer = new Timer(true);
		}
		
		TimerTask timerTask = new TimerTask() {
			public void run() {
				checkAppActive();
			}
		};
		
		// The first check runs at once, then again every 30000 ms.
		mTimer.schedule(timerTask, 0, 30000);
	}

	public static AJAppTimeLog getInstance() {
		if (mInstance == null) {
			mInstance = new AJAppTimeLog();
		}
		return mInstance;
	}

	public void startLog() {
		mStartTime = System.currentTimeMillis() / 1000 ;
		// This is the raw offset in whole hours, truncated: +8 h gives 28800000 / 3600000 = 8,
		// while +5:30 gives 5.
		mTimeZone = TimeZone.getDefault().getRawOffset() / (60*60*1000);
		mLogId = AJLogService.StartLog(mLogLevel, mGameId, mLogType);
	}

	public void endLog() {
		mUseTime = (System.currentTimeMillis() / 1000) - mStartTime;
		// Without a prior startLog the id is still -1, so nothing is written.
		if (mLogId > -1) {
			// Fields are appended in the order game id, start second, time zone, used seconds.
			AJLogService.AddLong(AppleJuice.GetInstance().m_gameID,mLogId);
			AJLogService.AddLong(mStartTime,mLogId);
			AJLogService.AddInt(mTimeZone,mLogId);
			AJLogService.AddLong(mUseTime,mLogId);
			AJLogService.EndLog(mLogId);
		}
	}

	public void finish() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		endLog();
	}
	
	private void checkAppActive(){
		try {
			boolean isRunning = false;
			//判断应用程序是否正在运行
			ActivityManager am = (ActivityManager) AppleJuice.GetInstance().GetContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runApp = am.getRunningTasks(1);
					
			if (!runApp.isEmpty()) {
				ComponentName component = (runApp.get(0)).topActivity;
						
				if (component.getPackageName().equals(mPackageName)) {
					isRunning = true;
				}
			}
				
			//记录前台时间
			if(mIsRunning&&!isRunning) {
				AJAppTimeLog.getInstance().endLog();
			}else if(!mIsRunning&&isRunning){
				AJAppTimeLog.getInstance().startLog();
			}
			mIsRunning = isRunning;
		} catch (Exception e) {
			AJLog.e("AJAppTimeService",e+"");
		}
	}
	
}
