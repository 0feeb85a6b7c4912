/*
 * Startup activity: onCreate may install a home-screen shortcut, stores the display size and
 * status bar height, boots the network manager with a splash picture downloader sized to the
 * screen, and starts a plugin version check. It then opens CallBrowserActivity and finishes. A
 * server version already saved in preferences is trusted first, and the server is asked only on a
 * background thread. A found update is saved, flagged on AppEngine and pushed to the game zone
 * screen. initView and showSplashPicture hold a dot animation, a two-second timer and a
 * time-limited stored picture.
 */
package com.garbelix.ledou.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.R;
import com.garbelix.ledou.common.data.SplashDbItem;
import com.garbelix.ledou.common.phone.PhoneInfo;
import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.db.SpashInfoManager;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.network.NetworkManager;
import com.garbelix.ledou.engine.network.SpalshPictureDownloader;
import com.garbelix.ledou.engine.shortcut.ShortcutInstaller;
import com.garbelix.ledou.engine.update.PluginVersionCheck;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.ui.gz.GameZoneActivity;
import com.garbelix.ledou.utils.BitmapUtils;
import com.garbelix.ledou.utils.CommonUtils;
import com.garbelix.ledou.utils.LauncherUtil;
import com.garbelix.ledou.utils.Logger;
import com.garbelix.ledou.utils.PreferencesUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Entry screen: records display size and status bar height in PhoneInfo, starts the version check,
 * then hands straight over to CallBrowserActivity and closes itself.
 */
public class SplashActivity extends Activity {
	private final static String TAG = "SplashActivity";
	private static final long MIN_TIME = 2000L;
	private AnimationDrawable loadingPoints;

	/**
	 * Any message, whatever its content, opens GameZoneActivity and closes the splash; the timer
	 * in initView sends one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LauncherUtil.startActivity(SplashActivity.this, GameZoneActivity.class);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppEngine.getInstance().needShow("version_code")) {
			// 创建快捷方式
			ShortcutInstaller.createAppShortCut(SplashActivity.this);
		}

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Width and height are read here because the splash picture downloader below is built with
		// them.
		int w = wm.getDefaultDisplay().getWidth();
		int h = wm.getDefaultDisplay().getHeight();
		PhoneInfo.setDisplayMatrics(w, h);
		PhoneInfo.setStatusBarHeight(this);

		// Fetches the portal config (categories, splash picture) for this screen size; the
		// downloader stores the picture in the splash_pic table.
		NetworkManager networkManager = (NetworkManager) AppEngine.getInstance().getManager((byte) 11);
		networkManager.setSplashInfo(new SpalshPictureDownloader(w, h));
		networkManager.boot();
		checkVersion();
		
		Logger.w(TAG, "onCreate");

		LauncherUtil.startActivity(SplashActivity.this, CallBrowserActivity.class);
		finish();
	}

	/**
	 * 判断插件版本信息
	 */
	private void checkVersion() {
		String sVersion = PreferencesUtil.getString("server_version", "");
		if (!"".equals(sVersion)) {
			try {
				// Versions compare part by part, as integers split at each dot, of the text after the
				// first 'v'; with no 'v', indexOf gives -1 and the whole string is parsed. A parse
				// failure is logged and falls through to the server check.
				String sv = sVersion.substring(sVersion.indexOf('v') + 1);
				String cv = AppInfo.appVersion().substring(AppInfo.appVersion().indexOf('v') + 1);

				// A positive result means the saved server version is newer than the installed
				// one, so the update is announced again and no network request is made.
				if (CommonUtils.compareVersion(sv, cv) > 0) {
					// 本地有更新版本
					refreshNewVersion(sVersion);
					return;
				}
			} catch (Exception e) {
				Logger.w(TAG, "[checkVersion] exception=" + e.getMessage());
			}
		}

		// 未下载更新则静默请求
		new Thread(new Runnable() {
			public void run() {
				PluginVersionCheck pCheck = new PluginVersionCheck();
				int result = pCheck.requestPluginWUP();
				if (result == 3) {
					if (pCheck.isNeedUpdate()) {
						Logger.d(TAG, "[update version] server version is " + pCheck.getSVersion());
						// This call, and so notifyNew on the game zone screen, runs on this worker
						// thread rather than the main thread.
						refreshNewVersion(pCheck.getSVersion());
					} else {
						Logger.e(TAG, "[onCreate]  do not need update version");
					}
				}
			}
		}).start();
	}

	/**
	 * 更新版本信息<br>
	 * 1. 保存更新版本信息到本地<br>
	 * 2. 通知游戏中心Activity显示红点<br>
	 * 
	 * @param newVersion 更新版本号
	 */
	private void refreshNewVersion(String newVersion) {
		// 记录更新
		PreferencesUtil.commit("server_version", newVersion);
		AppEngine.getInstance().setHasNewVersion(true);
		// 通知主页面显示红点
		ActivityManager activityManager = 
			(ActivityManager) AppEngine.getInstance().getManager((byte) 10);
		GameZoneActivity gzActivity = 
			(GameZoneActivity) activityManager.getActivity(BaseActivity.GAMEZONE_ID);
		// The lookup may give null; then only the saved preference and the AppEngine flag record
		// the update.
		if (gzActivity != null) {
			gzActivity.notifyNew();
		}
		Logger.e(TAG, "[refreshNewVersion]  update version");
	}

	private void initView() {
		loadingPoints = (AnimationDrawable) ((ImageView) findViewById(R.id.splash_point)).getBackground();
		// Starting the animation is deferred through post, so it runs on a later pass of the main
		// thread rather than inside this call.
		findViewById(R.id.splash_point).post(new Runnable() {
			public void run() {
				loadingPoints.start();
			}
		});
		// After MIN_TIME, 2000 ms, the task cancels its own timer, ending the timer thread, and
		// messages mHandler, which opens GameZoneActivity on the handler's thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				mHandler.sendEmptyMessage(0);
			}
		}, MIN_TIME);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// Back finishes the splash and quits the whole application, returning true so the key is
		// consumed; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			AppEngine.getInstance().quitApplication();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
	
	/**
	 * Returns true only when a stored splash item exists, the current time lies within its start
	 * and end times inclusive, and it has image bytes, which are then shown. An item outside its
	 * window is cleared from the table; a missing table or item gives false.
	 */
	private boolean showSplashPicture(){
		boolean isSuccess = false;
		SpashInfoManager spashInfoManager = (SpashInfoManager)((DBManager)AppEngine.getInstance().getManager((byte) 4)).getTableManager("splash_pic");
		if(spashInfoManager == null){
			return false;
		}
		
		SplashDbItem splashDbItem;
		splashDbItem = spashInfoManager.getSplashInfo();
		if(splashDbItem == null){
			return false;
		}
		Date nowTime = new Date();
		long current_time = nowTime.getTime();
		if(current_time >= splashDbItem.start_time && current_time <= splashDbItem.end_time){
			if(splashDbItem.imgArr != null){
				Bitmap bitmap = BitmapUtils.bytesToBimap(splashDbItem.imgArr);
				ImageView imv = (ImageView)findViewById(R.id.splash_imageview);
				imv.setImageDrawable(new BitmapDrawable(bitmap)); 
				isSuccess = true;
			}else{
				isSuccess = false;
			}
		}else{
			spashInfoManager.clearSplashInfo();
			isSuccess =  false;
		}
		
		return isSuccess;
	}
}
