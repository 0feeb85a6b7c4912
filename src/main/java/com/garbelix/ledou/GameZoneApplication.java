/*
 * Application entry point. Its static initializer sets the app ID and debug mode once per process.
 * onCreate then creates the download and database directories, initialises AppEngine, and copies
 * the bundled SWF and database out of assets. The copy is also told whether AppEngine's current
 * version differs from the recorded old one.
 */
package com.garbelix.ledou;

import android.app.Application;
import android.util.Log;

import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.statistics.RQDUser;
import com.garbelix.ledou.utils.CommonUtils;
import com.garbelix.ledou.utils.Logger;
import com.garbelix.ledou.utils.gzip.ZipUtils;

import java.io.File;
import java.io.IOException;

public class GameZoneApplication extends Application{
	public static final String APP_PATH = "/sdcard/QPetFight/flash/download/private/";
	public static final String SWF_FILE = "imtt___880_QPetFight_main.swf";
	public static final String DB_PATH = "/sdcard/QPetFight/db/";
	public static final String DB_FILE = "henoandroid.db";
	public static final String LEDOU_GAMEID = "880";
	
	/**
	 * Nothing in this class changes it, so with APP_DEBUG the static block takes the debug branch:
	 * it sets the debug app ID and enables RQDUser debug mode.
	 */
	private static byte appState = AppInfo.APP_DEBUG;
	
	static {
		if(appState == AppInfo.APP_RELEASE)
		{
			Logger.setLogType((byte) -1);
			AppInfo.setAppId(AppInfo.APPID_RELEASE);
		}else{
			AppInfo.setAppId(AppInfo.APPID_DEBUG);
			RQDUser.enableDebug();
		}
		
	}
	@Override
	public void onCreate() {
		super.onCreate();
		//创建目录
		createPath(); 

		AppEngine.getInstance().initApp(this);
		int newVerion = AppEngine.getInstance().getNowVersion();
		int oldVersion = AppEngine.getInstance().getOldVersion();
		// isChange is true only when the two versions differ. The same flag goes to both asset
		// copies.
		if(newVerion != oldVersion){
			copyResFromAsset(true);
		}else{
			copyResFromAsset(false);
		}
	}

	private void createPath(){
		File file = new File(APP_PATH);
        if(file != null && !file.exists()){
        	file.mkdirs();
        }
        File dbfile = new File(DB_PATH);
        if(dbfile != null && !dbfile.exists()){
        	dbfile.mkdirs();
        }
	}
	
	public static byte getAppState() {
		return appState;
	}
	private void copyResFromAsset(boolean isChange) {
		//从assets复制swf文件
		CommonUtils.AssetsOutput(SWF_FILE, APP_PATH, isChange);
		
		//copy数据库文件
		CommonUtils.AssetsOutput(DB_FILE, DB_PATH, isChange);
	}
	
	private void zipOut(String strFile,String strPath,
			boolean isChange) {
		//从assets复制压缩文件后解压
		CommonUtils.AssetsOutput(strFile, strPath, isChange);
		// The archive is extracted only if the copy left a file at strPath + strFile. An
		// IOException is logged and not rethrown.
		try {
			String zfile = strPath +strFile;
			File ZipFile = new File(zfile);
			if(ZipFile.exists())
			     ZipUtils.upZipFile(ZipFile, strPath, isChange);
		} catch (IOException e) {
			Log.d("GameZoneAPP", "uzip stream error");
			e.printStackTrace();
		}
	}
}
