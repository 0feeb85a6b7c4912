/*
 * Opens a fixed forum URL in an external browser through MttLoader. When that fails, it obtains
 * the browser package: an APK already under QQBrowserApkPath is installed directly, otherwise a
 * download screen is shown and DownloadBrowserManager fetches one, calling back installBrowserApk
 * or onCancleOperate. After installation, a PACKAGE_ADDED receiver reopens the URL and quits the
 * app. mUrl and the receiver are static, and the receiver is registered on the application
 * context, so both outlive this activity once it finishes.
 */
package com.garbelix.ledou.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.garbelix.ledou.R;
import com.garbelix.ledou.common.data.UserInfo;
import com.garbelix.ledou.db.UserInfoTableManager;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.MttLoader;
import com.garbelix.ledou.engine.downloadbrowser.DownloadBrowserManager;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CallBrowserActivity extends BaseActivity implements DownloadBrowserManager.DownloadOperateListener{
	public static final String TAG = "CallBrowserActivity";
	
	private int mGameId = 0;
	private int mGameIsH5 = -1;
	private String g_from = null;
	
	//QQ浏览器的包名
	public static final String QQBrowser = "com.tencent.mtt";
	public static final String QQX5Browser = "com.tencent.qbx";
	public static final String QQBrowserApkPath = "/sdcard/GameZone/Browsers";
	
	private String  mBrowserLocalPath = null;
	
	//从游戏控开启浏览器
	public static final String GAMEZONE_ID_FOR_QQBROWSER = "10217";
	public static final String OPENURL = "openUrl";
	public static final String GameZoneID = "appID";
	public static final String FROM_CANCEL_UPDATE = "fromCancelUpdate";
	public static final String GAMEISH5 = "gameIsH5";
	public static final String G_FROM = "g_from";
	public static final String GAMEID = "gameId";
	

	private UserInfoTableManager userDB;
	private Context mContext;
	private List<UserInfo> userListInfo = new ArrayList<UserInfo>();


	/**
	 * Static so the install receiver can still read it after this activity has finished.
	 */
	private static String mUrl = null;
	/**
	 * At most one receiver exists; null means none is registered.
	 */
	private static BroadcastReceiver mBrowserInstallReceiver = null;

	@Override
	public void create(Bundle savedInstanceState) {
		mContext = this;
		mGameId = 880; /* HARD CODE */
		 Logger.d(TAG, "gameid=" + mGameId);

		 mUrl = "http://fg.html5.qq.com/forum?gameId=880"; /* HARD CODE */
		 Logger.d(TAG, "open url is :" + mUrl);
		 if(mUrl!=null){
			 HashMap<String, String> args = new HashMap<String, String>();
			 args.put("KEY_PID", CallBrowserActivity.GAMEZONE_ID_FOR_QQBROWSER);
			 args.put("KEY_EUSESTAT", "6");
			 // Any nonzero result sends the activity down the fallback path; zero means the URL
			 // was handed off, so the app quits.
			 int ret = MttLoader.loadUrl(this, mUrl, args);
    		
             if (ret != 0) {  //qb未安装，接过来，替换
            	 DownloadBrowserManager DBM = new  DownloadBrowserManager();
            	 DBM.setDownloadOperateListener(this);
            	 
            	 //check whether a browser apk is stored locally.
            	 if(BrowserInLocal() == false){
            		 //no local apk, download it.
            		 Logger.d(TAG, "need download Browser");
            		 setContentView(R.layout.callbrowser);
            		 // Pushing this activity lets onCancleOperate and installBrowserApk later
            		 // confirm, by id 14, that it is still on top.
            		 ActivityManager am = (ActivityManager)AppEngine.getInstance().getManager((byte) 10);
                     am.pushActivity(this);
                     DBM.downloadBrowser();
            	 }
            	 else{
            		 //install it
            		 Logger.d(TAG, "need install Browser,path is :"+mBrowserLocalPath);
            		// mBrowserLocalPath was set by BrowserInLocal in the check just above.
            		installBrowser(mBrowserLocalPath);
                     this.finish();
            	 }
             }
             else{
            	 this.finish();
     			 AppEngine.getInstance().quitApplication();
             }
		 }
		 else{
			 Logger.e(TAG, "getOpenUrl = null !!!");
			 this.finish();
             AppEngine.getInstance().quitApplication();
		 }
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public byte activityId() {
		// Matched by onCancleOperate and installBrowserApk to tell whether this activity is the
		// current one.
		return 14;
	}
	
	/**
	 * Returns true for the first non-directory whose name ends in apk, in any case, and whose
	 * archive declares either browser package; it stores that path in mBrowserLocalPath. An
	 * archive that cannot be read gives a null info, and the resulting exception is caught so the
	 * scan moves on.
	 */
	private boolean BrowserInLocal(){
		String ApkFolderPath = QQBrowserApkPath;
		
		File file = new File(ApkFolderPath);
		if(file == null || !file.exists()){
			return false;
		}
		
		File[] Files = file.listFiles();
		if(Files == null || Files.length == 0){
			return false;
		}
		
		for(int i=0;i<Files.length;i++){
			File f  = Files[i];
			int length = f.getName().length();
			String FileName = f.getName();
			if(!f.isDirectory() && FileName.substring(length-3, length).equalsIgnoreCase("apk")){
				try{
					PackageManager pm = mContext.getPackageManager();
					PackageInfo info = pm.getPackageArchiveInfo(f.getAbsolutePath(),PackageManager.GET_ACTIVITIES);	
					if(info.packageName.equals(QQX5Browser) || info.packageName.equals(QQBrowser)){	
						mBrowserLocalPath = f.getAbsolutePath();
						return true;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	
	private void registerBrowserInstall() {
		// A second registration is skipped, so an install started twice still reopens the URL only
		// once.
		if (mBrowserInstallReceiver != null) {
			Logger.d(TAG, "mBrowserInstallReceiver is exist!!!!");
		} else {
			mBrowserInstallReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							String action = intent.getAction();
							String packageName = intent.getDataString();
							// getDataString is "package:" followed by the package name, hence
							// contains rather than equals.
							if(action.equals("android.intent.action.PACKAGE_ADDED")){
								Logger.d(TAG, "packageName ="+packageName);
								if(packageName.contains(QQX5Browser)  || packageName.contains(QQBrowser)){
									Logger.d(TAG, "mUrl = " + mUrl + "!!!!!!!!!!!!!!!!");
									HashMap<String, String> args = new HashMap<String, String>();
							        args.put("KEY_PID",GAMEZONE_ID_FOR_QQBROWSER);
							        args.put("KEY_EUSESTAT","6");

									MttLoader.loadUrl(mContext, mUrl,args);
							
									
									// Unregistering before quitting releases the
									// application-context registration and resets the static
									// field.
									unregisterBrowserInstall();
									AppEngine.getInstance().quitApplication();
								}
							}
							
						}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.PACKAGE_ADDED"); 
			// Package broadcasts carry a package: URI, so without this scheme the filter would
			// match none of them.
			filter.addDataScheme("package"); 
			mContext.getApplicationContext().registerReceiver(mBrowserInstallReceiver, filter);
		}
	}

	private void unregisterBrowserInstall() {
		if (mBrowserInstallReceiver != null) {
			mContext.getApplicationContext().unregisterReceiver(mBrowserInstallReceiver);
			mBrowserInstallReceiver = null;
		}
	}
	
	public void installBrowser(String BrowserPath){
		if(BrowserPath != null){
			// Registered before the installer starts so the PACKAGE_ADDED broadcast cannot be
			// missed; a null path does nothing.
			registerBrowserInstall();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + BrowserPath), "application/vnd.android.package-archive");			
			mContext.startActivity(intent);
		}
	}

	@Override
	public void onCancleOperate() {
		ActivityManager am = (ActivityManager)AppEngine.getInstance().getManager((byte) 10);
	    BaseActivity activity = am.currentActivity();
	    // Only the top instance of this screen closes and quits; otherwise the cancel has no
	    // effect.
	    if(activity!=null&&activity.activityId() == 14)
	    {
	    	this.finish();
	        AppEngine.getInstance().quitApplication();
	    }
	}

	@Override
	public void installBrowserApk(String apkPath) {
		// Unlike cancel, the app is not quit here, so the receiver registered by installBrowser
		// can reopen the URL once the package is installed.
		installBrowser(apkPath);
		ActivityManager am = (ActivityManager)AppEngine.getInstance().getManager((byte) 10);
	    BaseActivity activity = am.currentActivity();
	    if(activity!=null&&activity.activityId() == 14)
	    	this.finish();	
	}

	
	
}
