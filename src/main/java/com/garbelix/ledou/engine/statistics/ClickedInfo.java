/*
 * Counts user actions under short string keys and sends them off at most once a day. Callers raise
 * a counter with update. submit gathers every nonzero counter into KeyInfo records and hands them
 * to the StatisticsManager. One shared instance passes all storage to that StatisticsManager,
 * which must be set through setStatisticsManager before update, submit or deleteAll is called.
 */
package com.garbelix.ledou.engine.statistics;

import FGC.KeyInfo;

import com.garbelix.ledou.utils.Logger;

import java.util.Vector;

/**********************************************************

@function
- 点击统计信息

**********************************************************/

public class ClickedInfo {

	/************************************************************
	 * CONSTANTS *
	 ************************************************************/
	public static final String COUNT_BOOT_FAILED = "k1";
	public static final String COUNT_USER_INFO_FAILED = "k2";
	public static final String COUNT_GAME_LIST_FAILED = "k3";

	public static final String COUNT_PLAY_FAILED = "k4";

	public static final String COUNT_NETWORK_GAME_DOWNLOAD = "k5";
	public static final String COUNT_NETWORK_GAME_CANCEL = "k6";
	public static final String COUNT_NETWORK_GAME_PLAY = "k7";
	public static final String COUNT_MINGAME_RECOMMENDED = "k8";
	public static final String COUNT_MINGAME_CLASSIFY = "k9";
	public static final String COUNT_MINGAME_DOWNLOAD = "k10";
	public static final String COUNT_MINGAME_CANCEL = "k11";
	public static final String COUNT_MINGAME_PLAY = "k12";
	public static final String COUNT_MENU_ID_SWITCH = "k13";
	public static final String COUNT_MENU_ID_FORGET = "k14";
	public static final String COUNT_MENU_CLEAN_GAME = "k15";
	public static final String COUNT_MENU_CHECK_UPDATE = "k16";
	public static final String COUNT_MENU_YES_UPDATE = "k17";
	public static final String COUNT_MENU_CANCEL_UPDATE = "k18";
	public static final String COUNT_NETWORK_GAME = "k19";
	public static final String COUNT_MINGAME = "k20";
	public static final String COUNT_MENU = "k21";
	public static final String COUNT_FULL_SCREEN_CANCEL = "k22";
	public static final String COUNT_FULL_SCREEN_CONTINUE = "k23";
	public static final String COUNT_FULL_SCREEN_BACK = "k24";
	public static final String COUNT_GAME_MENU_CLOSE_SOUND = "k25";
	public static final String COUNT_GAME_MENU_ICON = "k26";
	public static final String COUNT_GAME_EXIT_CONFIRM = "k27";
	public static final String COUNT_GAME_EXIT_ICON = "k28";
	public static final String COUNT_ADD_NEW_ACCOUNT = "k29";
	public static final String COUNT_FEEDBACK_MUNE_ITEM = "k30";
	public static final String COUNT_FEEDBACK_NOW = "k31";
	/**
	 * Holds the epoch-millisecond time of the last accepted submission. It is not in
	 * STATISTICS_KEYS, so deleteAll leaves it in place.
	 */
	public static final String SUBMIT_TIME = "submit_time";
	public static final String TAG = "StatisticsManager";

	/**
	 * Order matters here: submit numbers each key by its position plus one, so k1 is sent as eKey
	 * 1 and k31 as eKey 31. A new key must be appended here as well as declared above, or it will
	 * never be submitted or deleted.
	 */
	public static String[] STATISTICS_KEYS = { "k1", "k2", "k3", "k4", "k5",
			"k6", "k7", "k8", "k9", "k10", "k11", "k12", "k13", "k14", "k15",
			"k16", "k17", "k18", "k19", "k20", "k21", "k22", "k23", "k24",
			"k25", "k26", "k27", "k28", "k29", "k30", "k31" };

	private static ClickedInfo mClickedInfo = new ClickedInfo();

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int.
	 */
	private static final int SUBMIT_TIME_INTERVAL = 24 * 60 * 60 * 1000;// 一天

	public static ClickedInfo getInstance() {
		Logger.d(TAG, "getInstance");
		return mClickedInfo;
	}

	private StatisticsManager mStatisticsManager;

	public void setStatisticsManager(StatisticsManager sm) {
		mStatisticsManager = sm;
	}

	public boolean update(String key) {
		Logger.d(TAG, "update " + key);
		return mStatisticsManager.update(key);
	}

	/**
	 * Returns true when more than a day separates now from the stored SUBMIT_TIME, and in that
	 * case also stores now as the new SUBMIT_TIME. The absolute value means a stored time more
	 * than a day in the future also counts. Example: a last time 25 hours ago gives 90,000,000 ms,
	 * which is above 86,400,000, so it returns true.
	 */
	private boolean isNeedSubmit() {
		boolean bRet = false;
		long lLastTime = mStatisticsManager.queryLong(SUBMIT_TIME);
		long lCurTime = System.currentTimeMillis();
		long lMargin = lCurTime - lLastTime;
		Logger.d(TAG, "isNeedSubmit, lastTime = " + lLastTime);
		Logger.d(TAG, "isNeedSubmit, interval = " + (double) lMargin / 1000
				+ " s");
		Logger.d(TAG, "isNeedSubmit, interval = " + (double) lMargin / 1000
				/ 60 / 60 + " h");
		if (Math.abs(lMargin) > SUBMIT_TIME_INTERVAL) {
			mStatisticsManager.update(SUBMIT_TIME, lCurTime);
			bRet = true;
		}
		return bRet;
	}

	// 数据提交
	public boolean submit() {
		Logger.d(TAG, "submit");
		boolean bRet = false;
		// The timestamp is written inside isNeedSubmit before anything is sent, so a second call
		// within the same day returns false whatever became of this submission.
		if (isNeedSubmit()) {
			Vector<KeyInfo> data = new Vector<KeyInfo>();
			int i = 0;
			for (String key : STATISTICS_KEYS) {
				i++;
				KeyInfo keyInfo = new KeyInfo();
				keyInfo.eKey = i;
				keyInfo.iUse = mStatisticsManager.query(key, false);
				Logger.d(TAG,
						"sumbit " + key + "(" + keyInfo.eKey + "):"
								+ keyInfo.iUse);
				// Zero counters are left out, so the vector may be empty, and it is still passed
				// on.
				if (keyInfo.iUse != 0) {
					data.add(keyInfo);
				}
			}
			Logger.d(TAG, "keyInfoVector.size = " + data.size());
			mStatisticsManager.submitDataByWup(data, null, 1);
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Removes each counter key but not SUBMIT_TIME, so the daily submit window stays as it was.
	 */
	public void deleteAll() {
		for (String key : STATISTICS_KEYS) {
			mStatisticsManager.delete(key);
		}
	}
}
