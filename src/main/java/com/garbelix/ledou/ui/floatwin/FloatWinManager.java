/*
 * Shows a download floating window over other apps and drives it from a polling background thread.
 * createFloatWin builds the layout parameters and adds the DownloadFloatWin view to the system
 * WindowManager. Until then mDownloadFloatWin is null, so the message senders do nothing and the
 * getIsShow getters return View.GONE. startFloatWinListener starts a thread that every 500 ms
 * checks the foreground task and the app's own activity stack, then posts message 10 or 19 to the
 * float window's handler. stopFloatWinListener clears flag so the loop ends after posting a final
 * 10.
 */
package com.garbelix.ledou.ui.floatwin;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.IManager;
import com.garbelix.ledou.engine.download.DownloadManager;
import com.garbelix.ledou.engine.download.task.DownloadTask;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class FloatWinManager implements IManager {
	private static final String TAG = "FloatWinManager";
	
	private static final String HENO_PLUGIN_ACTIVITY_PG = "com.garbelix.ledou";
	private static final String TENCENT_QB_ACTIVITY_PG = "com.tencent.mtt";
	
	private Context mContext = null;

	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	private DownloadFloatWin mDownloadFloatWin = null;

	/**
	 * Set to true only after addView returns, so if adding the view throws it stays false.
	 */
	private boolean mFloatWinCreated = false;
	
	private boolean isGameZone = false;	
	/**
	 * Loop condition of the listener thread, set to true on start and false by
	 * stopFloatWinListener; it is checked once per cycle, so the thread can finish its current
	 * pass and sleep after a stop.
	 */
	private boolean flag = true;
	public FloatWinManager(Context context) {
		mContext = context;
		mFloatWinCreated = false;
	}

	public void createFloatWin() {
		
		wm = (WindowManager) mContext.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		// TYPE_PHONE makes this a system overlay drawn above other apps, which on Android requires
		// the overlay permission.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// The window never takes key focus from the app beneath.
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// With LEFT|TOP gravity, x and y are pixel offsets from the screen's top-left corner.
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.format = PixelFormat.RGBA_8888;
		mDownloadFloatWin = new DownloadFloatWin(mContext);
		wmParams.x = DownloadFloatWin.floatWinInitX;
		wmParams.y = DownloadFloatWin.floatWinInitY;
		// The view is attached before mFloatWinCreated is set, so isFloatWinCreated reports true
		// only for a window that was actually added.
		wm.addView(mDownloadFloatWin.creatView(), wmParams);		
		mFloatWinCreated = true;
	}
	
	/**
	 * Each call starts a new thread; two calls without a stop run two loops that share the same
	 * flag.
	 */
	public void startFloatWinListener(){
		flag = true;
		new Thread(){

			@SuppressWarnings("deprecation")
			@Override
			public void run() {

				DownloadManager manager = (DownloadManager)AppEngine.getInstance().getManager((byte) 6);
		        // The engine's instance under id 9 is the one this class reports in managerId, so
		        // messages go through the registered manager.
		        FloatWinManager mFloatWinManager = (FloatWinManager)AppEngine.getInstance().getManager((byte) 9);
		        
		        while (flag) {
		        	ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		    		// getRunningTasks is deprecated and may return only the caller's own tasks on
		    		// newer platforms; an empty list leaves cn null.
		    		List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(2);
		    		ComponentName cn = tasks.isEmpty() ? null : tasks.get(0).topActivity;
		            
		            com.garbelix.ledou.ui.ActivityManager mModuleActivityManager = (com.garbelix.ledou.ui.ActivityManager)AppEngine.getInstance().getManager(
		        			(byte) 10);
		            // A player activity in the app's own stack takes priority: message 10 is sent
		            // whatever the foreground package is, and isGameZone keeps its last value.
		            if (mModuleActivityManager.containsActivity(BaseActivity.PLAYER_ID)) {		            	
		            	mFloatWinManager.sendFloatWinMsg(10);
		            } else if(cn == null || (!HENO_PLUGIN_ACTIVITY_PG.equals(cn.getPackageName()) && !TENCENT_QB_ACTIVITY_PG.equals(cn.getPackageName()))) {
		            	
		            	isGameZone = false;
		            	mFloatWinManager.sendFloatWinMsg(10);
		            } else {
		            	isGameZone = true;
		            	mFloatWinManager.sendFloatWinMsg(19);
		            }		
		            SystemClock.sleep(500);
		        }		        
		        
	        	// One final 10 is posted after the loop ends, after stopFloatWinListener has been
	        	// called.
	        	mFloatWinManager.sendFloatWinMsg(10);
	        	Logger.d(TAG, "listener is close");
			}
			
		}.start();
	}
	
	public void stopFloatWinListener(){
		flag = false;	
	}
	/**
	 * Null until createFloatWin has run.
	 */
	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}

	// 判断当前界面是否是桌面
	@SuppressWarnings("deprecation")
	public boolean isHome() {
		ActivityManager mActivityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		// True when the top task's package matches any package resolving the HOME intent;
		// getRunningTasks(1) must return at least one entry, or get(0) throws.
		return getHomes().contains(
				rti.get(0).topActivity.getPackageName());
	}

	// 获得属于桌面的应用的应用包名称
	private List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = mContext.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// If one package has several home activities its name is added more than once, which does
		// not affect the contains check in isHome.
		List<ResolveInfo> resolveInfo = packageManager
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	public DownloadFloatWin getFloatWin() {
		return mDownloadFloatWin;
	}
	
	public void destroyFloatWin(boolean b) {
		
	}

	public boolean isFloatWinCreated() {
		return mFloatWinCreated;
	}

	/**
	 * The message carries only what, and it is handled on the looper of the float window's
	 * handler, so the listener thread can call this.
	 */
	public void sendFloatWinMsg(int what) {
		if (mDownloadFloatWin != null) {
			Message msg = mDownloadFloatWin.getFloatWinHandler().obtainMessage(what);
			mDownloadFloatWin.getFloatWinHandler().sendMessage(msg);
		}
	}
	
	public void sendFloatWinMsg(int what, int arg1, int arg2) {
		if (mDownloadFloatWin != null) {
			Message msg = mDownloadFloatWin.getFloatWinHandler().obtainMessage(what, arg1, arg2);
			mDownloadFloatWin.getFloatWinHandler().sendMessage(msg);
		}
	}
	
	@SuppressWarnings("deprecation")
	public boolean isGameZone() {
		ActivityManager mActivityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = mActivityManager.getRunningTasks(2).get(0).topActivity;
        return false;  
	}
	
	public int getIsShowPlay() {
		// View.GONE is the fallback before the window exists; the same rule holds for the two
		// getters below.
		return (mDownloadFloatWin == null) ? View.GONE : mDownloadFloatWin.getIsShowPlay();
	}
	
	public int getIsShowClose() {
		return (mDownloadFloatWin == null) ? View.GONE : mDownloadFloatWin.getIsShowClose();
	}
	
	public int getIsShowmNewGuidelines() {
		return (mDownloadFloatWin == null) ? View.GONE : mDownloadFloatWin.getIsShowmNewGuidelines();
	}
	
	public void setDownloadTask(DownloadTask task) {
		// There is no null check here, so this must be called after createFloatWin.
		mDownloadFloatWin.setDownloadTask(task);		
	}

	@Override
	public byte managerId() {
		return 9;
	}

}
