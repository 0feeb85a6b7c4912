/*
 * Decides how a game launch request is carried out: through the loading screen, the download
 * screen or the player. Three of the launcher overloads feed into each other. An Intent is reduced
 * to its extras, a Bundle is parsed into a FlashInfo by AppEngine, and the FlashInfo overload does
 * the routing, while the String overload goes straight to LoadingActivity. Before opening a
 * screen, it asks the activity and download managers fetched from AppEngine what is running, then
 * reuses or finishes a running player or full-screen download depending on whether isSame sees the
 * same game. mFlashInfo, set through setInfo, is what a running player is compared with, and the
 * tmp fields carry one request from launcher to a later Download_if_need call.
 */
package com.garbelix.ledou.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Arrays;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.common.action.ActionConstants;
import com.garbelix.ledou.common.action.ActionLauncher;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.engine.download.DownloadManager;
import com.garbelix.ledou.engine.flash.FlashTrack;
import com.garbelix.ledou.engine.statistics.StatisticsManager;
import com.garbelix.ledou.engine.update.AppUpdate;
import com.garbelix.ledou.ui.ActivityManager;
import com.garbelix.ledou.ui.DownloadActivity;
import com.garbelix.ledou.ui.LoadingActivity;
import com.garbelix.ledou.ui.PlayerActivity;
import com.garbelix.ledou.ui.UpdataActivity;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.ui.base.MessageBox;
import com.garbelix.ledou.ui.base.MessageBoxHandler;
import com.garbelix.ledou.ui.floatwin.FloatWinManager;
import com.garbelix.ledou.utils.CommonUtils;
import com.garbelix.ledou.utils.LauncherUtil;
import com.garbelix.ledou.utils.Logger;
import com.garbelix.ledou.utils.PreferencesUtil;
import com.garbelix.ledou.utils.UrlUtility;

public class ActionLauncherImpl implements ActionLauncher {

	private static final String TAG = "ActionLauncher";

	protected ActionLauncherImpl() {
		super();
	}

	/**
	 * The game the running player shows, as set through setInfo; incoming URLs are compared with
	 * it to decide whether to reuse the player.
	 */
	private FlashInfo mFlashInfo;

	// 处理功能：
	// 1.flashInfo相同时不退出
	// 2.不同游戏时需要退出

	@Override
	public void launcher(Context context, String action, String playUrl) {
		// A URL for the same game as a running player brings that player back, and a different
		// game closes it. Likewise, a full-screen download of the same game is reopened, while any
		// other one is cancelled and closed. After that, LoadingActivity starts with the URL under
		// the key playUrl.
		Logger.d(TAG, "[launcher]  action=" + action + " playUrl=" + playUrl);
		// 先判断playeActivity是否存在的问题
		if (action == null || playUrl == null) {
			Logger.w(TAG, "[launcher] ==null");
			return;
		}

		ActivityManager cmm = (ActivityManager) AppEngine.getInstance()
				.getManager((byte) 10);

		if (cmm.containsActivity(BaseActivity.PLAYER_ID)) {
			if (isSame(playUrl, mFlashInfo)) {
				restartPlayer(context, mFlashInfo);
				return;
			} else {
				Logger.d(TAG, "not same game ");
				cmm.finishActivity(BaseActivity.PLAYER_ID);
			}
		}

		DownloadManager mDM = (DownloadManager) AppEngine.getInstance()
				.getManager((byte) 6);
		// 如果部分全屏则退出
		ActivityManager mAM = (ActivityManager) AppEngine.getInstance()
				.getManager((byte) 10);
		if (mAM.containsActivity(BaseActivity.DOWNLOAD_ID)) {
			if (isSame(playUrl, mDM.getFullScreenFlashInfo())) {
				startDownload(context, mDM.getFullScreenFlashInfo());
				return;
			}
			// 如果全屏下载中也退出下载中的任务并退出
			mDM.getFullScreenFlashInfo();
			mDM.cancelTask(Integer.valueOf(FlashInfo.getId(mDM.getFullScreenFlashInfo().flashUrl)));
			mAM.finishActivity(BaseActivity.DOWNLOAD_ID);
		}

		Bundle bundle = new Bundle();
		bundle.putString("playUrl", playUrl);
		LauncherUtil.startActivity(context, action, bundle,
				LoadingActivity.class);
	}

	@Override
	public void launcher(Context context, String action, Intent intent) {
		Logger.d(TAG, "[launcher]  action=" + action + " intent=" + intent);
		if (action == null || intent == null) {
			Logger.w(TAG, "[launcher] ==null");
			return;
		}
		// Only the intent's extras are passed on; an intent without extras gives a null bundle,
		// which the next overload rejects with a warning.
		launcher(context, action, intent.getExtras());

	}

	@Override
	public void launcher(Context context, String action, Bundle bundle) {

		Logger.d(TAG, "[launcher]  action=" + action + " bundle=" + bundle);
		if (action == null || bundle == null) {
			Logger.w(TAG, "[launcher] ==null");
			return;
		}
		// actionName is set after parsing so the routing below can tell which entry point started
		// the game.
		FlashInfo flashInfo = AppEngine.getInstance().parseInfo(bundle);
		flashInfo.actionName = action;
		launcher(context, flashInfo);
	}

	@Override
	public void launcher(Context context, FlashInfo info) {

		Logger.d(TAG, "[launcher]  info=" + info);
		if (info == null) {
			Logger.w(TAG, "[launcher] info==null");
			return;
		}
		// Only launches with this action store the GUID in preferences.
		if (info != null && "com.garbelix.flash.action.MAIN".equals(info.actionName)) {
			PreferencesUtil.commit("QB_GUID", info.GUID);
		}
		try {
			Logger.d("Morgan", "params.getString(\"minver\")=" + info.minver);
			Logger.d("Morgan",
					"AppInfo.appVersion().substring(1)"
							+ AppInfo.appVersion().substring(1));
			if (info.minver != null) {
				// Compares versions part by part, as integers split at each dot, after dropping the
				// first character of appVersion. For example, "v1.5" becomes 1.5. A parse failure is
				// caught below, and launching goes on without the check.
				if (CommonUtils.compareVersion(info.minver, AppInfo
						.appVersion().substring(1)) > 0) {
					// When the plugin is too old, the outcome depends on the action. This one
					// shows a toast and returns to the browser, android.intent.action.MAIN asks
					// the user and updates the plugin on yes, and any other action falls through
					// and launches anyway.
					if ("com.garbelix.flash.action.MAIN".equals(info.actionName)) {
						Toast.makeText(AppEngine.getInstance().getContext(),
								"该游戏需要最新插件，\n请更新插件！", Toast.LENGTH_LONG)
								.show();
						AppEngine.getInstance().broughtToBrowser();
						return;

					}else if ("android.intent.action.MAIN"
							.equals(info.actionName)){
						MessageBox.showInfo(context, null, "是", "否", "该游戏需要最新版插件，是否立即更新插件？", new MessageBoxHandler() {
							
							@Override
							public void commandHandler() {
								new AppUpdate(context).updatePlugin();
							}
						}, null);
						return;
						

					}
				}
			}
		} catch (Exception ex) {
			Logger.e(TAG, ex.toString());
		}

		DownloadManager mDM = (DownloadManager) AppEngine.getInstance()
				.getManager((byte) 6);
		// A game whose SWF must be fetched goes to the download screen; otherwise the player opens
		// directly.
		if (isNeedDownload(info)) {
			// Game id 880 goes through UpdataActivity first. The request is parked in the tmp
			// fields so that Download_if_need can finish it later.
			if (info.gameId.equalsIgnoreCase("880")) {
				//检查更新弹出框
				Intent intent = new Intent(context, UpdataActivity.class);
				tmpFlashInfo = info;
				tmpContext = context;

				context.startActivity(intent);

			} else {
				ActivityManager cmm = (ActivityManager) AppEngine.getInstance()
						.getManager((byte) 10);

				// 跟全屏下载冲突处理
				if (cmm.containsActivity(BaseActivity.DOWNLOAD_ID)) {
					if (isSame(info.flashUrl, mDM.getFullScreenFlashInfo())) {
						return;
					}
					// 后下载的要替换前一个全屏下载，及将前一个Activity结束，取消下载等.
					mDM.getFullScreenFlashInfo();
					mDM.cancelTask(Integer.valueOf(FlashInfo.getId(mDM
							.getFullScreenFlashInfo().flashUrl)));
					cmm.finishActivity(BaseActivity.DOWNLOAD_ID);
				}

				// Any running player is closed before the download starts, whether or not it shows
				// the same game.
				if (cmm.containsActivity(BaseActivity.PLAYER_ID)) {
					cmm.finishActivity(BaseActivity.PLAYER_ID);
				}
				startDownload(context, info);
			}
		} else {
			// With nothing to download, an unfinished download is cancelled first, and in
			// full-screen mode its screen is closed as well.
			if (mDM.isOngingTask()) {
				mDM.cancelCurrentTask();
				if (mDM.getDownloadType() == DownloadManager.FullScreenMode) {
					DownloadManager manager = (DownloadManager) AppEngine
							.getInstance().getManager((byte) 6);
					manager.cancelCurrentTask();
					ActivityManager am = (ActivityManager) AppEngine
							.getInstance().getManager((byte) 10);
					if (am.containsActivity(BaseActivity.DOWNLOAD_ID)) {
						am.finishActivity(BaseActivity.DOWNLOAD_ID);
					}

				}
			}
			// In window mode, the floating-window listener is stopped and the floating window is
			// sent a message.
			if (mDM.getDownloadType() == DownloadManager.WindowMode) {
				FloatWinManager mFloatWinManager = (FloatWinManager) AppEngine
						.getInstance().getManager((byte) 9);
				mFloatWinManager.stopFloatWinListener();
				mFloatWinManager
						.sendFloatWinMsg(10);
			}

			ActivityManager cmm = (ActivityManager) AppEngine.getInstance()
					.getManager((byte) 10);

			if (cmm.containsActivity(BaseActivity.PLAYER_ID)) {

				if (isSame(info.flashUrl, mFlashInfo)) {
					restartPlayer(context, info);
					return;
				} else {
					cmm.finishActivity(BaseActivity.PLAYER_ID);
				}

			}

			startPlayer(context, info);

		}
	}

	@Override
	public FlashInfo getInfo() {
		return mFlashInfo;
	}

	@Override
	public void setInfo(FlashInfo info) {
		mFlashInfo = info;
		Logger.v(TAG, "[setInfo] info=" + info);
	}

	/**
	 * Two checks: an exact match of the URL with flashUrl, then equal game ids found by
	 * CommonUtils.findGameId in fastLinkUrl and in the URL. Any exception from that lookup counts
	 * as a different game.
	 */
	@Override
	public boolean isSame(String url, FlashInfo info) {
		Logger.d(TAG, "[isSame] url=" + url + " FlashInfo=" + info);
		if (url == null || info == null) {
			return false;
		}
		Logger.d(TAG, "[isSame] info.flashUrl=" + info.flashUrl);
		if (url.equals(info.flashUrl)) {
			return true;
		}
		boolean same;
		try {
			Logger.d(TAG, "[isSame] info.fastLinkUrl=" + info.fastLinkUrl);
			same = CommonUtils.findGameId(info.fastLinkUrl).equals(
					CommonUtils.findGameId(url));
		} catch (Exception e) {
			Logger.w(TAG, "[isSame] message=" + e.getMessage());
			same = false;
		}
		return same;
	}

	private String gameId(String fastLinkUrl) {

		int startIndex = fastLinkUrl.indexOf("gameId");
		if (startIndex == -1) {
			startIndex = 0;
		}
		int endIndex = fastLinkUrl.indexOf("&", startIndex);
		if (endIndex == -1) {
			endIndex = fastLinkUrl.length();
		}
		return fastLinkUrl.substring(startIndex, endIndex);
	}

	/**
	 * Delegates to FlashTrack with the URL, the main version and the local path that UrlUtility
	 * derives from the URL.
	 */
	private boolean isNeedDownload(FlashInfo flashInfo) {
		boolean result = FlashTrack.isNeedDownloadSwf(flashInfo.flashUrl,
				flashInfo.mainver, UrlUtility.calcPath(flashInfo.flashUrl));
		Logger.d(TAG, "[isNeedDownload]: need=" + result + " flashInfo="
				+ flashInfo);
		return result;
	}

	/**
	 * Reports the entry point and game to StatisticsManager, then opens the player. An action
	 * outside the list gets id 0, since indexOf gives -1 and 1 is added.
	 */
	private void startPlayer(Context context, FlashInfo info) {
		// The entry point's id is the place of its action in ActionConstants' list, from 1.
		int actionId = Arrays.asList(ActionConstants.ACTION_FROM_BROWSER, ActionConstants.ACTION_FROM_APPICON,
				ActionConstants.ACTION_FROM_SHORTCUT, ActionConstants.ACTION_FROM_SHORTCUT_V22,
				ActionConstants.ACTION_FROM_LOCAL_FLASHPLAYER, ActionConstants.ACTION_FROM_NOTIFICATION)
				.indexOf(info.actionName) + 1;
		((StatisticsManager) AppEngine.getInstance().getManager((byte) 1)).submitFromInfo(actionId, info.gameId);
		int system_version = 0;
		try {
			// Build.VERSION.SDK is the API level as a string. If it fails to parse, the level
			// stays 0 and DownloadActivity is used. Below level 8, DownloadActivity opens instead
			// of PlayerActivity.
			system_version = Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (system_version < 8) {
			LauncherUtil.startActivityNewTask(context, info,
					DownloadActivity.class);
		} else {
			LauncherUtil.startActivityNewTask(context, info,
					PlayerActivity.class);
		}
	}

	/**
	 * Flags the running PlayerActivity through setSameTip, then starts PlayerActivity again with
	 * the info. Unlike startPlayer, this does not use the new-task helper.
	 */
	private void restartPlayer(Context context, FlashInfo info) {
		ActivityManager cmm = (ActivityManager) AppEngine.getInstance()
				.getManager((byte) 10);
		PlayerActivity actv = (PlayerActivity) cmm
				.getActivity(BaseActivity.PLAYER_ID);
		if (actv != null) {
			actv.setSameTip();
		}
		LauncherUtil.startActivity(context, info, PlayerActivity.class);
	}

	private void startDownload(Context context, FlashInfo info) {
		LauncherUtil
				.startActivityNewTask(context, info, DownloadActivity.class);
	}

	/**
	 * A request parked by launcher for game 880 while UpdataActivity is shown, and read back by
	 * Download_if_need.
	 */
	private FlashInfo tmpFlashInfo;
	private Context tmpContext;

	/**
	 * Finishes a parked request with the same full-screen download conflict handling and player
	 * shutdown as launcher's download branch, then opens the download screen. launcher must have
	 * stored tmpFlashInfo and tmpContext first, and they are not cleared afterwards.
	 */
	@Override
	public void Download_if_need() {
		Context context = tmpContext;
		FlashInfo info = tmpFlashInfo;
		DownloadManager mDM = (DownloadManager) AppEngine.getInstance()
				.getManager((byte) 6);
		ActivityManager cmm = (ActivityManager) AppEngine.getInstance()
				.getManager((byte) 10);

		// 跟全屏下载冲突处理
		if (cmm.containsActivity(BaseActivity.DOWNLOAD_ID)) {
			if (isSame(info.flashUrl, mDM.getFullScreenFlashInfo())) {
				return;
			}
			// 后下载的要替换前一个全屏下载，及将前一个Activity结束，取消下载等.
			mDM.getFullScreenFlashInfo();
			mDM.cancelTask(Integer.valueOf(FlashInfo.getId(mDM.getFullScreenFlashInfo().flashUrl)));
			cmm.finishActivity(BaseActivity.DOWNLOAD_ID);
		}

		if (cmm.containsActivity(BaseActivity.PLAYER_ID)) {
			cmm.finishActivity(BaseActivity.PLAYER_ID);
		}
		startDownload(context, info);

	}

}
