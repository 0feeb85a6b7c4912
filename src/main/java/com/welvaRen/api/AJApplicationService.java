/*
 * Opens the more-apps center and checks whether its content is out of date.
 * CheckApplicationVersion reads the locally stored version for the current game from
 * AJAppManager's database, keeps it in a static field and sends it in the request.
 * HandleCheckVersion compares the server version with that same field and passes the delegate a
 * map whose checkResult is 1 or 0. The handler calls mDeleget without a null check, so SetDeleget
 * must come before the reply arrives.
 */
package com.welvaRen.api;

import android.content.Intent;

import com.welvaRen.AppleJuice;
import com.welvaRen.application.AJAppManager;
import com.welvaRen.application.AJApplicationList;
import com.welvaRen.application.AJMoreAppActivity;
import com.welvaRen.common.AJOperationalLog;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TCSMoreAppGetVerRes;
import com.welvaRen.network.protocol.TCSMoreAppPkg;
import com.welvaRen.network.requests.AJApplicationRequest;

import java.util.HashMap;

public class AJApplicationService {

	public final static int LAUNCH_MODE_ICON = 1;
	public final static int LAUNCH_MODE_LIST = 2;

	private static IApplicationCallBack mDeleget;
	private static AJAppManager aJAppManager;
	/**
	 * Written by CheckApplicationVersion and read in HandleCheckVersion, so a second check started
	 * before the first reply replaces the value the first reply is compared against.
	 */
	private static long localVersion;

	/**
	 * 设置回调
	 * 
	 * @param deleget
	 */
	public static void SetDeleget(IApplicationCallBack deleget) {
		mDeleget = deleget;
	}

	/**
	 * 进入应用中心
	 * 
	 * @param mode
	 *            1.为应用列表模式 2.图标模式
	 * @see #LAUNCH_MODE_ICON
	 * @see #LAUNCH_MODE_LIST
	 */
	public static void LaunchApplicationView(int mode) {
		AppleJuice.GetInstance().m_launchOption = AppleJuice.AJLaunchRootViewOption.AJMoreApp;
		Intent it = new Intent();
		// Only mode 1 opens AJApplicationList; every other value, including 2, opens
		// AJMoreAppActivity.
		if (mode == 1) {
			it.setClass(AppleJuice.GetInstance().GetContext(),
					AJApplicationList.class);
		} else {
			it.setClass(AppleJuice.GetInstance().GetContext(),
					AJMoreAppActivity.class);
		}
		it.putExtra("singlePage", true);
		AppleJuice.GetInstance().GetContext().startActivity(it);
		AJOperationalLog.RecordLog(AppleJuice.GetInstance().m_launchOption);
	}

	/**
	 * 检测应用中心版本
	 */
	public static void CheckApplicationVersion() {
		aJAppManager = new AJAppManager(AppleJuice.GetInstance().m_context);
		// The database is opened only for this one read and closed straight away, and the manager
		// is then dropped.
		aJAppManager.openDB();
		localVersion = aJAppManager.getVersion(AppleJuice.GetInstance().m_gameID);
		aJAppManager.closeDB();
		aJAppManager = null;
		AJApplicationRequest.RequestAppVersion(0,
				AppleJuice.GetInstance().m_gameID, 3,localVersion, new IRequestCallBack() {
					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleCheckVersion(retMap);
					}
				});
	}
	/**
	 * 处理检测app版本返回的数据
	 * @param retMap
	 */
	private static void HandleCheckVersion(HashMap<String, Object> retMap) {
		 HashMap<String, Object> mapToDeleget = new HashMap<String, Object>();
		Integer errorNo = (Integer) retMap.get("errorNo");
		// A missing errorNo counts as success. For example, local version 5 and server version 7
		// give checkResult 1, while server version 5 gives 0; any error also gives 0.
		if (errorNo == null || errorNo.intValue() == 0) {
			TCSMoreAppGetVerRes resp = new TCSMoreAppGetVerRes();
			TCSMoreAppPkg stPkg = (TCSMoreAppPkg) retMap.get("data");
			resp.UnPack(stPkg.stBody.szData);
			if (resp.dwServerVer > localVersion) {
				//更新应用中心
				mapToDeleget.put("checkResult", 1);
			} else {
				//无需更新应用中心
				mapToDeleget.put("checkResult", 0);
			}
			mDeleget.GetMoreAppVersion(mapToDeleget);
		} else {
			mapToDeleget.put("checkResult", 0);
			 mDeleget.GetMoreAppVersion(mapToDeleget);
		}
	}
}
