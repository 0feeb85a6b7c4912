/*
 * A process-wide singleton holds shared app state: the session id, the stored and installed
 * version codes, and managers looked up by id through a ManagerFactory. initApp must run first,
 * because it stores the Application that getContext falls back to and that the activity manager is
 * built with. getContext prefers the activity that the activity manager reports. Launch extras
 * arrive as a Bundle, are copied into a FlashInfo by parseInfo(Bundle), and then
 * parseInfo(FlashInfo) pulls the game name, icon setting and orientation out of the flashVars
 * string. Other helpers query installed packages and running processes, or start an external
 * browser activity.
 */
package com.garbelix.ledou.engine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.GameZoneApplication;
import com.garbelix.ledou.common.action.ActionLauncher;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.engine.statistics.RQDUser;
import com.garbelix.ledou.engine.statistics.StatisticsManager;
import com.garbelix.ledou.ui.ActivityManager;
import com.garbelix.ledou.utils.CommonUtils;
import com.garbelix.ledou.utils.Logger;
import com.garbelix.ledou.utils.PreferencesUtil;

import java.util.List;
import java.util.Set;

public final class AppEngine {
    private static final String TAG = "AppEngine";
    /**
     * Created lazily under the class lock in getInstance, so every caller shares one engine.
     */
    private static AppEngine mInstance = null;
    /**
     * There is one factory per engine, so each cached manager lives as long as the engine.
     */
    private ManagerFactory mManagerFactory = new ManagerFactory();
    private GameZoneApplication mApplication;
    
    /**
     * Only set from outside through setHasNewVersion; nothing in this class computes it.
     */
    private boolean mHasNewVersion = false;
	private ActionLauncher mLauncher;
	/**
	 * Filled by initVersion or needShow; both stay 0 if the package lookup throws before they are
	 * first set.
	 */
	private int mNowVersion;
	private int mOldVersion;
    /**
     * "00" is both the default read when no SID is stored and the value that logout writes back.
     */
    private String appSid;    
    
    public static synchronized AppEngine getInstance() {
        if (mInstance == null) {
            mInstance = new AppEngine();
        }
        return mInstance;
    }
    
    /**
     * Private, so the only instance comes from getInstance.
     */
    private AppEngine() {
    	mLauncher = new ActionLauncherImpl();
    }
    
    public void initApp(GameZoneApplication application) {
    	// Stored before anything else, because getManager and getContext fall back to this
    	// application and initVersion below reads the package manager through getContext.
    	mApplication = application;
    	
    	//根据应用启动状态 判断是否需要初始化统计模块
    	if (GameZoneApplication.getAppState() == 2) {
			// A stored GUID takes precedence, and AppInfo's value is used only when none is
			// stored. Id 1 is IManager.STA_ID, which ManagerFactory maps to StatisticsManager, so
			// the cast below holds.
			String strGuid = PreferencesUtil.getString("QB_GUID", AppInfo.getSMGUID());
			RQDUser.init(mApplication, strGuid);
			((StatisticsManager) getManager((byte) 1)).submitClickedInfo();
		}
    	
    	//初始化accesskey
    	appSid = PreferencesUtil.getString("SID", "00");
    	Logger.d(TAG, "[initApp] appSid="+appSid);
    	
		// Only reads the stored code; unlike needShow it never writes it, so it does not consume
		// the new-version signal.
		initVersion("version_code");
	}
    
    //初始化版本信息
	public void initVersion(String key) {
		// Any failure here is logged and leaves both version fields at their previous values.
		try {
			int nowVersion = getContext().getPackageManager().getPackageInfo(
					"com.garbelix.ledou", 0).versionCode;
			int oldVersion = PreferencesUtil.getInt(key, 0);

			mNowVersion = nowVersion;
			mOldVersion = oldVersion;
		} catch (Exception e) {
			Logger.w(TAG, "exception=" + e.getMessage());
		}
	}
	
	//根据不同版本提示 
	public boolean needShow(String key) {
		boolean isneeded = false;
		try {
			int nowVersion = getContext().getPackageManager().getPackageInfo(
					"com.garbelix.ledou", 0).versionCode;
			int oldVersion = PreferencesUtil.getInt(key, 0);

			mNowVersion = nowVersion;
			mOldVersion = oldVersion;

			// Example: if the installed code is 12 and 11 is stored under the key, the commit
			// stores 12 and its result is returned, so this call reports true and the next call
			// with the same key reports false. Each key tracks its own stored code.
			if (nowVersion != oldVersion) {
				isneeded = PreferencesUtil.commit(key,
						nowVersion);
			}
		} catch (Exception e) {
			Logger.w(TAG, "exception=" + e.getMessage());
		}

		return isneeded;
	}
	
	// 判断是否需要为兼容处理复制cache
	public boolean needCopyCacheForCompatibility() {
		try {
			// The stored value is compared with 0, which is also the default, so an absent key
			// counts as needing the copy; any other stored value returns false.
			final int TRY_MAX = 0;
			final String MIGRATION_STATUS_NAME = "copyCacheCondition";
			int s = PreferencesUtil.getInt(MIGRATION_STATUS_NAME, TRY_MAX);
			if (s == TRY_MAX) {
				return true;
			}
		} catch (Exception e) {
			Logger.w(TAG, "exception=" + e.getMessage());
		}
		return false;
	}
    
    public IManager getManager(byte managerId) {
    	// The activity manager is always built with the Application because getContext itself
    	// fetches that manager, and passing getContext here would recurse without end. The context
    	// only matters the first time an id is built, since the factory caches the instance.
    	return mManagerFactory.getManager(managerId==IManager.ACTIVITY_ID?mApplication:getContext(), managerId);
    }
    
    public Context getContext() {
    	Context ret = null;
    	
    	ActivityManager iActivityManager = (ActivityManager)getManager(IManager.ACTIVITY_ID);
    	Context currentContext = iActivityManager.currentActivity();
    	// Falls back to the Application when no activity is current, so callers get a non-null
    	// context once initApp has run.
    	ret = (currentContext == null?mApplication:currentContext);
    	
    	return ret;
    }
    
    //退出登录
    public void appLogout() {
		appSid = "00";
		// Persisting "00" makes the next initApp read the same logged-out value.
		PreferencesUtil.commit("SID", appSid);
	}
    
    //是否从最近任务列表启动
    public boolean recentList(Intent intent) {
    	boolean bRet = false;
		// The whole flag word must equal one of these two values exactly, so an intent carrying
		// any additional flag returns false.
		if (intent.getFlags() == 0x10500000 || intent.getFlags() == 0x10100000) {
			Logger.w(TAG, "[recentList] true");
			bRet = true;
		}

		return bRet;
	}
    
    //激活QQB浏览器
    public void broughtToBrowser() {
    	Logger.d(TAG, "[broughtToBrowser]");
    	try {
    		
    		Intent browserIntent = new Intent(Intent.ACTION_MAIN);
    		browserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    		// The new-task flag is needed because the context may be the Application rather than
    		// an activity.
    		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

    		ComponentName toBroughtCom = new ComponentName("com.tencent.mtt", "com.tencent.mtt.SplashActivity");   		
    		browserIntent.setComponent(toBroughtCom);
    		// A missing target package or activity throws here, and the exception is only logged.
    		getContext().startActivity(browserIntent);
    	}catch(Exception e) {
    		Logger.w(TAG, "[broughtToBrowser] exception=" + e.getMessage());
    	}
    }
    
    // 退出应用程序
    public void quitApplication() {
    	Logger.w(TAG, "-----Application is quit-----");	
		// Ends the whole process immediately with status 0.
		System.exit(0); 
    }
    
    public FlashInfo parseInfo(Bundle bundle) {
    	FlashInfo flashInfo = null;
    	// A null bundle skips parsing and ends with null from the second overload.
    	if (bundle != null) {
    		flashInfo = new FlashInfo();
    		
    		Set<String> keySet = bundle.keySet();
    		StringBuilder keyNames = new StringBuilder();
    		
    		String tmpSrcValue = null;
    		
    		// Keys match case-insensitively and unknown keys are ignored; keyNames collects every
    		// key, each followed by a comma, only for the log. If two keys differ only in case,
    		// the one the key set yields last wins.
    		for (String key : keySet) {
    			keyNames.append(key).append(",");
    			if ("playURL".equalsIgnoreCase(key)) {
					flashInfo.fastLinkUrl = bundle.getString(key);
    			} else if ("data".equalsIgnoreCase(key)) {
    				flashInfo.flashUrl = bundle.getString(key);
    			} else if ("src".equalsIgnoreCase(key)) {
    				// Kept aside because src is only used as a fallback for flashUrl below.
    				tmpSrcValue = bundle.getString(key);
    			} else if ("mainver".equalsIgnoreCase(key)) {
    				flashInfo.mainver = bundle.getString(key);
    			} else if ("newlist".equalsIgnoreCase(key)) {
    				flashInfo.newlist = bundle.getString(key);
    			} else if ("imtt".equalsIgnoreCase(key)) {
    				flashInfo.imtt = bundle.getString(key);
    			} else if ("imtts".equalsIgnoreCase(key)) {
    				flashInfo.imtt2 = bundle.getString(key);
    			} else if ("flashvars".equalsIgnoreCase(key)) {
    				flashInfo.flashVars = bundle.getString(key);
    			} else if ("qua".equalsIgnoreCase(key)) {
    				flashInfo.QUA = bundle.getString(key);
    			} else if ("guid".equalsIgnoreCase(key)) {
    				flashInfo.GUID = bundle.getString(key);
    			} else if ("cookie".equalsIgnoreCase(key)) {
    				flashInfo.cookie = bundle.getString(key);
    			} else if ("specInfo".equalsIgnoreCase(key)) {
    				flashInfo.specInfo = bundle.getString(key);
    			} else if ("displayMod".equalsIgnoreCase(key)) {
    				flashInfo.displayMode = bundle.getString(key);
    			} else if ("zoom".equalsIgnoreCase(key)) {
    				flashInfo.zoom = bundle.getString(key);
    			}else if ("minver".equalsIgnoreCase(key)) {
    				flashInfo.minver = bundle.getString(key);
    			}else if ("imttsapi".equalsIgnoreCase(key)) {
    				flashInfo.imttsapi = bundle.getString(key);
    			} else if ("gameName".equalsIgnoreCase(key)) {
    				flashInfo.gameName = bundle.getString(key);
					}
    		}
    		
    		//兼容性分析调整 qb传过来的flashUrl（data）字段为空 使用flashUrl（src）字段值
    		if (flashInfo.flashUrl == null) {
    			Logger.w(TAG, "data value is null, use src value:" + tmpSrcValue);
    			// Example: a bundle with src but no data gives flashUrl the src value; when both
    			// are present, data wins regardless of iteration order.
    			flashInfo.flashUrl = tmpSrcValue;
    		}
    		
    		//获取游戏ID
    		flashInfo.gameId = CommonUtils.findGameId(flashInfo.fastLinkUrl);
    		
    		Logger.i(TAG, "keyNames from QQBrowser:" + keyNames);
		}
    	
    	// Both paths, null or filled, finish through the FlashInfo overload.
    	return parseInfo(flashInfo);
    }
    
    public FlashInfo parseInfo(FlashInfo flashInfo) {
    	if (flashInfo != null) {
			// 截取游戏名称
			if (flashInfo.flashVars.contains("gamename")) {
				// Takes everything after the last "=" in the whole string as the name. Example:
				// "a=1&desktopicon=2&gamename=Foo" gives gameName "Foo" and leaves flashVars as
				// "a=1&desktopicon=2".
				flashInfo.gameName = flashInfo.flashVars.substring(flashInfo.flashVars.lastIndexOf("=") + 1);
				flashInfo.flashVars = flashInfo.flashVars.replace("&gamename=" + flashInfo.gameName, "");
			}
			
			//截取图标参数信息
			int index = flashInfo.flashVars.indexOf("desktopicon=");
			Logger.i(TAG, "[parseInfo] index=" + index);
			if (index != -1) {
				try{
					// Continuing the example, no "&" follows desktopicon, so end becomes the
					// length, configString is "desktopicon=2" and iconConfig becomes 2. A
					// non-numeric value throws, and iconConfig keeps its previous value.
					int end = flashInfo.flashVars.indexOf("&", index);
					if (end == -1) {
						// 参数位于末尾
						end = flashInfo.flashVars.length();
					}
					String configString = flashInfo.flashVars.substring(index, end);
					Logger.i(TAG, "[parseInfo] configString=" + configString);						
					flashInfo.iconConfig = Integer.parseInt(configString.substring(configString.indexOf('=') + 1));
					Logger.i(TAG, "[parseInfo] info.iconConfig=" + flashInfo.iconConfig);
				} catch(Exception e) {
					Logger.w(TAG, "[parseInfo] exception=" + e.getMessage());
				}
			}
			
			//截取方向参数信息
			if (flashInfo.flashVars.contains("sidewardsdsp=1")) {
				// Only the exact text "sidewardsdsp=1" sets orientation to 0; otherwise the
				// existing orientation is kept.
				flashInfo.orientation = 0;
			}
			
			Logger.d(TAG, "[parseInfo]  flashVars=" + flashInfo.flashVars);
    	}
    	
		Logger.d(TAG, "[parseInfo]  FlashInfo=" + flashInfo);
		
		return flashInfo;
    }
    
    // 判断应用是否已经启动  
    public boolean appAlive(String packageName) {
    	android.app.ActivityManager activityManager = (android.app.ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);  
        List<android.app.ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        boolean isAppRunning = false; 
        for (android.app.ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {  
            // Matches on process name, which must equal the given string exactly.
            if (packageName.equals(appProcess.processName)) {  
                isAppRunning = true;  
                break;  
            }  
        } 
        Logger.d("AppEngine", "[appAlive] " + packageName +  "App is alive = " + isAppRunning);
        return isAppRunning;
    }
    
    public float getPackageVersion(String packageName) {
    	float version = -1;
    	// Scans every installed package, including ones flagged as uninstalled, and stops at the
    	// first name match.
    	List<PackageInfo> packages =getContext().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);  
		for (int i = 0; i < packages.size(); i++) { 
			PackageInfo packageInfo = packages.get(i);
			if(packageName.equals(packageInfo.packageName)) {
				try{
					String versionString = packageInfo.versionName;
					Logger.d(TAG, "[getPackageVersion]  versionString is " + versionString);
					
					String[] strArr = versionString.split("\\.");
					// Keeps only the first two dotted parts, so "5.3.1" gives 5.3. A versionName
					// without a dot throws, is logged and leaves -1, which is also the result when
					// the package is not found.
					version = Float.valueOf(new StringBuilder(String.valueOf(strArr[0])).append(".").append(strArr[1]).toString());
				} catch(Exception e) {
					Logger.e(TAG, "[getPackageVersion] exception=" + e.getMessage());
				}
				break;
			}
		}
		Logger.d(TAG, "[getPackageVersion] version is " + version);
		return version;
    }
    
    public int getActionId(String action) {
    	// Every branch, including the fallthrough, returns 9, so any action string maps to the
    	// same id.
    	if ("com.garbelix.flash.action.MAIN".equals(action)) {
    		return 9;
    	} else if("com.garbelix.ledou.action.SHORTCUT".equals(action)) {
    		return 9;
    	} else if(Intent.ACTION_MAIN.equals(action)) {
    		return 9;
    	} else if("com.garbelix.ledou.action.FLASH_SHORTCUT".equals(action)) {
    		return 9;
    	} else if("com.garbelix.ledou.action.LOCAL_FLASHPLAYER".equals(action)) {
    		return 9;
    	}
    	
    	return 9;
    }

	public boolean isHasNewVersion() {
		return mHasNewVersion;
	}

	public void setHasNewVersion(boolean hasNewVersion) {
		mHasNewVersion = hasNewVersion;
	}

	public ActionLauncher getLauncher() {
		return mLauncher;
	}

	public String getAppSid() {
		return appSid;
	}

	public void setAppSid(String appSid) {
		this.appSid = appSid;
	}

	/**
	 * The now and old codes reflect whichever of initVersion or needShow ran last.
	 */
	public int getNowVersion() {
		return mNowVersion;
	}

	public int getOldVersion() {
		return mOldVersion;
	}
}
