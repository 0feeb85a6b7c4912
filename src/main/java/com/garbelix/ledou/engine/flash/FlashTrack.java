/*
 * Bridges a native Flash player library to an Android Activity: it creates a native player handle,
 * forwards input, configuration and audio control to it, and runs playback on its own thread.
 * doStart starts the native player and the thread; run waits until the view has a pixel buffer,
 * runs the native loop, then reports the result through showErrorMsg. The iStatus bit flags,
 * guarded by a lock shared with doPause, doResume and doStop, gate which calls reach the native
 * side. Static helpers check and migrate downloaded SWF files, and FlashTrackObserver receives
 * URL, load, re-download and reset requests.
 */
package com.garbelix.ledou.engine.flash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.common.data.DownloadInfo;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.common.phone.PhoneOperater;
import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.db.DownloadTableManager;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.location.LocationManager;
import com.garbelix.ledou.engine.statistics.StatisticsManager;
import com.garbelix.ledou.ui.ActivityManager;
import com.garbelix.ledou.ui.GuideActivity;
import com.garbelix.ledou.ui.LoadingActivity;
import com.garbelix.ledou.ui.PlayerActivity;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.utils.Base64Utils;
import com.garbelix.ledou.utils.CommonUtils;
import com.garbelix.ledou.utils.FileUtils;
import com.garbelix.ledou.utils.LauncherUtil;
import com.garbelix.ledou.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

/**
 * Playback runs on this Thread subclass and doStart calls start(), so each instance can start
 * playback only once; a second start() on the same Thread throws IllegalThreadStateException.
 */
public class FlashTrack extends Thread {
	
	/**
	 * Lock for doResume, doPause and doStop, set to "" in the static block. Because Java interns
	 * string literals, this is the same object as iWaitViewSync and iResume, and every instance
	 * shares it.
	 */
	private static String iRequestSync;
	private static final String TAG = "FlashTrack";
	/**
	 * Result codes returned by JniPlayerRun or passed to showErrorMsg. Negative values other than
	 * these four fall into the default branch there, and only those below -20 get a tip.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_MEMORY_LIMITED = -1;
	public static final int ERROR_FATAL = -2;
	public static final int ERROR_NOT_SUPPORTED = -3;
	public static final int ERROR_NOT_READY = -4;
	public static final int ERROR_LOAD_FAILED = -5;
	public static final int ERROR_VIEW_DETACHED = -6;
	public static final int ERROR_AUTHORIZATION_CHECK_FAILED = -7;
	public static final int ERROR_NOT_REAL_RUN = -8;
	public static final int ERROR_NOT_ENTRY_ENGINE     = -5160;
	
	/**
	 * Bit flags that are OR-ed together in iStatus, so several can hold at once: for example
	 * INITED|PLAYING|RUNNING is 2|8|4 = 14.
	 */
	public static final int PLAYER_NONE = 0;
	public static final int PLAYER_STOPPED = 1;
	public static final int PLAYER_INITED = 2;
	public static final int PLAYER_RUNNING = 4;
	public static final int PLAYER_PLAYING = 8;
	public static final int PLAYER_PAUSED = 16;
	public static final int PLAYER_COMPLETED = 32;
	private int iStatus = PLAYER_NONE;

	public static final int PlayerEngineStatusNone = 0;
	public static final int PlayerEngineStatusStopped = 1;
	public static final int PlayerEngineStatusFinished = 2;
	public static final int PlayerEngineStatusInited = 4;
	public static final int PlayerEngineStatusRunning = 8;
	public static final int PlayerEngineStatusPaused = 16;
	public static final int PlayerEngineStatusError = 32;

	/**
	 * Upper bound in milliseconds for both doStop's wait on run and waitForSurface's wait for a
	 * pixel buffer.
	 */
	public static final int MILLIS_WAIT_MAX = 5000;
	
	// render config
	//可以通过此设置，来让flash适应不同模式屏的显示
    public static final int RENDER_CONFIG_RGB565 = 16;
    public static final int RENDER_CONFIG_RGB8888 = 32;
	private int iRenderConfig = 0;
	///////////////flash spc ////////////////////////
    private Boolean bAssetPlace = false;	
	///////////////flash end /////////////////////////
	private String iFlashName;
	private static final String TIPS_FAILED = "播放Flash失败";
	private static final String TIPS_NOT_SUPPORT = "暂不支持此Flash版本";
	private static final String TIPS_LOAD_FAILED = "Flash已被删除，请刷新页面重新下载";
	private static final String TIPS_VIEW_DETACHED = "界面已经被移除，退出Flash播放";
	private static final String TIPS_AUTHORIZATION_CHECK_FAILED = "插件鉴权失败，禁止播放";
	public static final String TIPS_MEMORY_NOT_ENOUGH = "内存不足，请退出后重新进入";
	private static final String TIPS_CHECK_OUT = "Limited Now! Please wait for a new version.";
	
	private String iResume;
	private int iMemSize;
	
	/**
	 * Lock used when doStop sets iTerminating and when waitForView reads it after a surface is
	 * found.
	 */
	private String iWaitViewSync = "";
	private boolean iWaitView;
	/**
	 * Set by doStop when the user stops playback while run is still waiting for the view; it makes
	 * waitForView return false.
	 */
	private Boolean iTerminating;
	private int iError;
	
	/**
	 * Gate for showInputMethod: showing the input disables it, so a later request does nothing
	 * until enableInput is called.
	 */
	private boolean iInput = true;

	final public static int KEY_TYPE_DOWN = 0;
	final public static int KEY_TYPE_UP = 1;

	final public static int TOUCH_TYPE_MOTION = 0;
	final public static int TOUCH_TYPE_DOWN = 1;
	final public static int TOUCH_TYPE_UP = 2;
	final public static int TOUCH_TYPE_MOTION_BEGIN = 3;
	final public static int TOUCH_TYPE_MOTION_MOVE = 4;
	final public static int TOUCH_TYPE_MOTION_END = 5;

	/**
	 * Commands sent through sendCommand, with the player handle as the parameter.
	 */
	final static private int PLAYER_CMD_STOP = 0xff0003;
	final static private int PLAYER_CMD_RESUME = 0xff0004;
	final static private int PLAYER_CMD_PAUSE = 0xff0005;

	private int iWidth;
	private int iHeight;
	private Activity iActivity;
	private FlashTrackObserver iObserver;
	public FlashView iView;

	private FlashAudio iAudio;

	private InputMethodManager iImm;
	private static final int SHOW_INPUTMETHOD = 8;
	private static final int HIDE_INPUTMETHOD = 2;
	/**
	 * 32<<20 = 33554432 bytes; init uses it as the default memory size, and setMemory replaces it.
	 */
	private static final int MEMORY_SIZE = 32<<20;
	private Boolean iStarted;
	private int iPlayerHandle;
	
	private boolean iHasFocus;
	
	private static final String DEFAULT_VIDEO_PATH = "/sdcard/amuse_video_player.swf";
	
	/**
	 * Asks the native library about the SWF at this URL; what it returns is defined by the native
	 * side.
	 */
	public static int isLandscape(String Url){
		return JniIsLandscape(Url);
	}

	
	private static String mUrl;
	private static native int JniIsLandscape(String url);
	
	public static void DownloadSwfOK(String Url, String mainver)
	{
	    Logger.d("FlashPluginView","in DownloadSwfOK");
	    JniDownloadSwfOK(Url, mainver);
	}
	private static native int JniDownloadSwfOK(String Url, String mainver);	
	
	
	/**
	 * When isEncrpty is false, -1 is passed instead of pos. Note that the argument order sent to
	 * the native side differs from this method's own order.
	 */
	public static void DownloadImttDataOk(String url, boolean isEncrpty, String key, int pos, String path, long expireTime, long version)
	{
		Logger.d("FlashPluginView","in DownloadImttSwfOk");
		JniDownloadImttDataOk(url, key, path, (!isEncrpty ? -1 : pos), expireTime, version);
	}
	private static native int JniDownloadImttDataOk(String url, String key, String path, int pos, long expireTime, long version);


	/**
	 * First moves an old download into the flash download folder, if one is needed; then it asks
	 * the native library whether the SWF must be downloaded. Any failure during the move is
	 * swallowed so the native check always runs. mUrl keeps the last URL checked.
	 */
	public static Boolean isNeedDownloadSwf(String Url, String mMainver, String Name)
	{	
	    mUrl = Url;
	    Logger.d("FlashPluginView","in isNeedDownloadSwf, Url = " + Url );
	    try {
	    	try {
				// 将原始文件拷贝到flashDownPath下，并修改数据库中的filename字段为新文件名称
				String gameId = FlashInfo.getId(Url);
    	    	DBManager mDBManager = (DBManager)AppEngine.getInstance().getManager((byte) 4);
    	    	DownloadTableManager mDownloadTableManager = (DownloadTableManager)mDBManager.getTableManager("download");
		        DownloadInfo downInfo = mDownloadTableManager.queryDownloadInfo(gameId);
		        
		        // The move runs only for a recorded download whose file name does not yet start
		        // with AppInfo.changedDBCacheFolder, so a file that has already been moved is
		        // skipped.
		        if(downInfo != null && !downInfo.mFileName.startsWith(AppInfo.changedDBCacheFolder)){
		        	Logger.d("FlashPluginView","copyfiles, Url = " + Url );
		        	File dir = new File(AppInfo.flashDownPath);
		            if (!dir.exists())
		            {
		                dir.mkdirs();
		            }
		        	// 拷贝原始文件到新建文件夹；
		        	String savedFileNme = AppInfo.originDownPath + Url.replaceAll(":", "_").replaceAll("/", "_");
		        	String newFileName = AppInfo.flashDownPath + Url.replaceAll(":", "_").replaceAll("/", "_");
		        	boolean b = FileUtils.copyFile(savedFileNme, newFileName);
		        	Logger.d("FlashPluginView","copy result is: "+b);
		        	Logger.d("FlashPluginView","copy old filename is: "+savedFileNme);
		        	Logger.d("FlashPluginView","copy new filename is: "+newFileName);
		        	// 更改dbcache中的文件路径为文件夹名字
		        	JniChangeDBCachePathByUrl(Url, savedFileNme, newFileName);
		        	// 更改数据库中的路径为新文件名
		        	mDownloadTableManager.updateFileName(gameId, newFileName);
		        	Logger.d("FlashPluginView","copy ok");
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
		} catch (Throwable e) {
		}
        int isNeedDownload = JniIsNeedDownloadSwf(Url, mMainver, Name);
        Logger.d("FlashPluginView","in isNeedDownloadSwf, isNeedDownload = " + isNeedDownload );
        
        // True only when the native call returns exactly 1; any other value means no download is
        // needed.
        return ((1==isNeedDownload) ? Boolean.valueOf(true):Boolean.valueOf(false));
    }
    
	private static native void JniChangeDBCachePathByUrl(String url, String oldPath, String newPath); 
    private static native int JniIsNeedDownloadSwf(String Url, String mainver, String Name);
   
    /**
     * Closes the guide screen if one is open, then on the UI thread closes this player's Activity
     * and relaunches LoadingActivity with an empty session id and the changeAccount flag set.
     */
    public void switchAccount(int gameId) {
    	Logger.d("Tiny","[switchAccount] gameId="+gameId);
    	ActivityManager mActivityManager = (ActivityManager) AppEngine.getInstance().getManager((byte) 10);
    	GuideActivity mGuideActivity = (GuideActivity)mActivityManager.getActivity(BaseActivity.GUIDE_ID);
    	if( mGuideActivity != null ) {
			mGuideActivity.finish();
    	}
    	// Activity.finish and starting a new activity are posted to the UI thread because this
    	// method can be called from the playback thread.
    	iActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				iActivity.finish();
		    	Bundle bundle = new Bundle();
		        bundle.putString("param_gameid", "880");
		        bundle.putBoolean("changeAccount", true);
		        AppEngine.getInstance().setAppSid("");
		        bundle.putString("sid", "");
		        LauncherUtil.startActivity(iActivity,bundle,LoadingActivity.class);	
			}
		});
	        
	}
    
    /**
     * Copies an asset to outFile, passing bAssetPlace so the copy can depend on whether the app
     * version changed.
     */
    public void getAssetPath(String strFile, String outFile) {
    	Log.d("FlashTrack", "outfile:" + outFile);
    	CommonUtils.AssetsOutput2(strFile, outFile, bAssetPlace);
    }
	
    public static void changeDBCachePath(String oldPath, String newPath){
		JniChnageDBCachePath(oldPath, newPath);
    }
    public static void changeDBCachePath1(String oldPath, String newPath){
		JniChnageDBCachePath(oldPath, newPath);
    }
    
    private static native void JniChnageDBCachePath(String oldPath, String newPath);
    
	/**
	 * Passes the session and login parameters for an SWF to the native library; the result is true
	 * only when the native call returns 1.
	 */
	public static Boolean setImttSwfParam(String Url, String mImtt, String mImtts, String mImttsapi, String mNewlist, String mMainver, String Name, String mCookie, String mQua, String mQuid, String mVersion, int login_type)
	{
	    mUrl = Url;
	    Logger.d("FlashPluginView","in isNeedDownloadSwf, Url = " + Url + " Name = " + Name);
        int isNeedDownload = JniSetImttSwfParam(Url,mImtt, mImtts, mImttsapi, mNewlist, mMainver, Name, mCookie, mQua, mQuid, mVersion, login_type);
        Logger.d("FlashPluginView","in isNeedDownloadSwf, isNeedDownload = " + isNeedDownload );
        
        return ((1==isNeedDownload) ? Boolean.valueOf(true):Boolean.valueOf(false));
    }
    
	
    private static native int JniSetImttSwfParam(String Url, String mImtt, String mImtts, String mImttsapi, String mNewlist, String mMainver, String Name, String mCookie, String mQua, String mQuid, String mVersion, int login_type); 
    
	
	//TextField
	public String textFieldGetText()
	{
		Logger.d("Frank","gettext");
		return JniTextFieldGetText();
	}
	public int textFieldSetText(String text)
	{
		Logger.d("Frank","setText");
		return JniTextFieldSetText(text);
	}
      private native int JniTextFieldSetText(String text);
      private native String JniTextFieldGetText();
        // SELECTION 
  	public void selectionSetIndex(int index)
  	{
  		Logger.d("Frank","set"+index);
  		JniSelectionSetIndex(index);
  		
  	}
  	/**
  	 * Polls the native side every 10 ms until it returns something other than -1. The number of
  	 * retries has no limit, and the count is logged.
  	 */
  	public int selectionGetStartIndex()
  	{
  		int index=-1;
  		Logger.d("Frank","get");
  		int i=0;
  		while(index==-1)
  		{
  			
  			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
  			index=JniSelectionGetStartIndex();
  			i++;
  		}
  		Logger.d("Frank","get"+index+"        "+i );
  		return index;
  	}
        private native void JniSelectionSetIndex(int index);
        private native int JniSelectionGetStartIndex();

	/**
	 * aContext must be an Activity, because it is cast. With a null context nothing is set up and
	 * iStatus stays PLAYER_NONE, so doStart then does nothing.
	 */
	public FlashTrack(Context aContext, FlashTrackObserver Observer, int aWidth, int aHeight, float wzoom,float hzoom,
			int renderConfig) {
		if (aContext != null) {
			iActivity = (Activity) aContext;
			iObserver = Observer;
			iWidth = aWidth;
			iHeight = aHeight;
			
			// 设置game的渲染模式
			iRenderConfig = renderConfig;

			createView(wzoom,hzoom);
			init();
			iStatus |= PLAYER_INITED;
		} else {
			Logger.d("FlashTrack", "in FlashTrack, aContext == null");
		}
	}

	/**
	 * Creates the native player with the size and render config, then gives the audio object the
	 * same handle so audio and video address the same player.
	 */
	private void init() {
		iHasFocus = false;
		iResume = "";
		iMemSize = MEMORY_SIZE;
		iPlayerHandle = JniPlayerNew(iWidth, iHeight, iRenderConfig);
		Logger.d("FlashTrack", "in init, iPlayerHandle = " + iPlayerHandle);
		iAudio = new FlashAudio();
		if (iAudio != null) {
			iAudio.setPlayerHandle(iPlayerHandle);
		}
		initValue();

		// /////////////flash spc /////////////////////
		int newVerion = AppEngine.getInstance().getNowVersion();
		int oldVersion = AppEngine.getInstance().getOldVersion();
		// Any difference between the current and previous version numbers marks assets for
		// re-extraction.
		if (newVerion != oldVersion) {
			bAssetPlace = true;
		}
		// ////////////flash spc end ///////////////////
	}

	/**
	 * Resets the wait and stop flags; doStart calls it again just before starting the thread.
	 */
	public void initValue() {

		iWaitView = false;
		iStarted = false;
		iTerminating = false;
	}

	public void makeToast(String tips, int duration) {
		Toast.makeText(iActivity, tips, duration).show();
	}

	/**
	 * True only when the native status query returns exactly 1.
	 */
	public boolean queryEngineStatus(int status) {
		return 1 == JniQueryEngineStatus(status);
	}

	private native int JniQueryEngineStatus(int status);

	public void refreshStage() {
		JniRefreshStage(iPlayerHandle);
	}

	private native void JniRefreshStage(int playerHandle);

	/**
	 * Touch input is forwarded only while a handle exists and the RUNNING bit is set, meaning
	 * after run has found the view and before the native loop returns.
	 */
	public void onMotion(int type, int x, int y, float sizex, float sizey,
			float pressure, int id) {
		if (iPlayerHandle != 0 && getStatus(PLAYER_RUNNING)) {
			JniOnMotion(iPlayerHandle, type, x, y, sizex, sizey, pressure, id);
		}
	}

	private native void JniOnMotion(int playerHandle, int type, int x, int y,
			float sizex, float sizey, float pressure, int id);

	/**
	 * Unlike onMotion, gestures are forwarded with no handle or status check, so a zero handle
	 * after playback is still passed through.
	 */
	public void onGesture(int type, int x, int y, float scaleX, float scaleY, float rotation, float offsetX, float offsetY) {
		JniOnGesture(iPlayerHandle, type, x, y, scaleX, scaleY, rotation, offsetX, offsetY);
	}
	
	private native void JniOnGesture(int playerHandle, int type, int x, int y, float scaleX, float scaleY, float rotation, float offsetX, float offsetY);
    
	public void onAccelerometerChange(long timestamp, float accx, float accy, float accz) {
		if (iPlayerHandle != 0 && getStatus(PLAYER_RUNNING)) {
			JniOnAccelerometerChange(iPlayerHandle, timestamp, accx, accy, accz);
		}
	}

	private native void JniOnAccelerometerChange(int playerHandle, long timestamp, float accx, float accy, float accz);

	/**
	 * Key events need only a non-zero handle; RUNNING is not required.
	 */
	public void onKeyEvnet(int type, int keycode) {
		if (iPlayerHandle != 0) {
			JniOnKeyEvent(iPlayerHandle, type, keycode);
		}
	}

	private native void JniOnKeyEvent(int playerHandle, int type, int keycode);

	private static native void JniOnPreErrorProc(int playerHandle);
	
	public void setMaxSize(int max_width, int max_height) {
		JniSetMaxSize(iPlayerHandle, max_width, max_height);
	}
	private native void JniSetMaxSize(int playerHandle, int max_width, int max_height);
	
	public void onSensorKeyDown(int keycode) {
		JniOnSensorKeyDown(keycode);
	}
	private native void JniOnSensorKeyDown(int keycode);
	
	public void onSensorKeyUp(int keycode) {
		JniOnSensorKeyUp(keycode);
	}
	private native void JniOnSensorKeyUp(int keycode);
	
	/**
	 * True only when every requested bit is set: with iStatus = 14, getStatus(4|8) is true but
	 * getStatus(4|16) is false.
	 */
	public boolean getStatus(int status) {
		return (iStatus & status) == status;
	}
	
	/**
	 * Replaces the Activity that toasts, UI-thread posts, vibration and input methods use.
	 */
	public void setContent(Context aContext)
	{
		iActivity = (Activity) aContext;
	}

	public FlashTrackObserver getObserver() {
		return iObserver;
	}

	public String getSysFont() {
		String SysFont = JniGetSysFont(iPlayerHandle);
		return SysFont;
	}

	public String getSavePath() {
		String SavePath = JniGetSavePath(iPlayerHandle);
		return SavePath;
	}
	
	public String getUserAgent() {
		String UserAgent = JniGetUserAgent(iPlayerHandle);
		return UserAgent;
	}

	public String getEncoding() {
		String Encoding = JniGetEncoding(iPlayerHandle);
		return Encoding;
	}

	public String getCookie() {
		String Cookie = JniGetCookie(iPlayerHandle);
		return Cookie;
	}

	public String getProxy() {
		String Proxy = JniGetProxy(iPlayerHandle);
		return Proxy;
	}

	public String getCachePath() {
		String CachePath = JniGetCachePath(iPlayerHandle);
		return CachePath;
	}

	public String getVideoPath() {
		String VideoPath = JniGetVideoPath(iPlayerHandle);
		return VideoPath;
	}

	public int getWidth() {
		return iWidth;
	}

	public int getHeight() {
		return iHeight;
	}

	public int getErrorCode() {
		return iError;
	}

	public void setObserver(FlashTrackObserver Observer) {
		iObserver = Observer;
	}

	public void setFlashVars(String FlashVars) {
		JniSetFlashVars(iPlayerHandle, FlashVars);
	}

	public void setCookie(String aCookie) {
		if (aCookie != null) {
			JniSetCookie(iPlayerHandle, aCookie);
		}
	}

	public void setProxy(String aProxy, int port) {
		JniSetProxy(iPlayerHandle, aProxy, port);
	}

	public void setBgColor(int red, int green, int blue, int a) {
		JniSetBgColor(iPlayerHandle, red, green, blue, a);
	}

	public FlashView getView() {
		return iView;
	}

	public void setFocus() {
		if (iView != null) {
			iView.setFocus();
		}
	}

	public int getMemSize() {
		return iMemSize;
	}

	/**
	 * Records the size and sends it to the native player; getMemSize returns the recorded value.
	 */
	public void setMemory(int aSize) {
		iMemSize = aSize;
		JniSetMemSize(iPlayerHandle, iMemSize);
	}
	
    
	public void setCachePath(String aPath) {
		JniSetCachePath(iPlayerHandle, aPath);
	}
	
	public void setSavePath(String SavePath) {
		JniSetSavePath(iPlayerHandle, SavePath);
	}

	public void setVideoPath(String aVideo) {
		JniSetVideoPath(iPlayerHandle, aVideo);
	}

	public void setSysFont(String aFont) {
		JniSetSysFont(iPlayerHandle, aFont);
	}

	/**
	 * The audio methods use iAudio, which is created only in init, so they need a constructor call
	 * that had a non-null context.
	 */
	public void audioStop() {
		iAudio.stop();
	}

	public void audioPause() {
		iAudio.pause();
	}

	public void audioResume() {
		iAudio.resume();
	}

	public void audioSetVolume(int i) {
		iAudio.setVolume(i);
	}

	private native void JniSetBgColor(int playerHandle, int red, int green,
			int blue, int a);

	private native void JniSetMemSize(int playerHandle, int size);

	private native void JniSetFlashVars(int playerHandle, String FlashVars);

	private native void JniSetCookie(int playerHandle, String aCookie);

	private native void JniSetProxy(int playerHandle, String aProxy, int port);

	private native String JniGetSysFont(int playerHandle);

	private native String JniGetSavePath(int playerHandle);
	
	private native String JniGetUserAgent(int playerHandle);
	
	private native String JniGetEncoding(int playerHandle);

	private native String JniGetCookie(int playerHandle);

	private native String JniGetProxy(int playerHandle);

	private static native void JniSetLogMode(int logMode);

	private native void JniSetSavePath(int playerHandle, String SavePath);
	
	private native void JniSetSysFont(int playerHandle, String SysFont);

	private native void JniSetCachePath(int playerHandle, String aPath);

	private native String JniGetCachePath(int playerHandle);

	private native void JniSetVideoPath(int playerHandle, String aVideo);

	private native String JniGetVideoPath(int playerHandle);

	/**
	 * Applies only while running or playing; the new size is re-centred in the view by setPostion
	 * before the native resize.
	 */
	public void resizeRect(int aWidth, int aHeight) {
		if (((iStatus & PLAYER_RUNNING) == PLAYER_RUNNING)
				|| ((iStatus & PLAYER_PLAYING) == PLAYER_PLAYING)) {
			iWidth = aWidth;
			iHeight = aHeight;
			setPostion();
			JniResizeRect(iPlayerHandle, aWidth, aHeight);
		}
	}

	private native void JniResizeRect(int playerHandle, int aWidth, int aHeight);

	/**
	 * Moves PAUSED to PLAYING, resumes audio, sends the resume command and redraws the stage; it
	 * does nothing unless the player is paused.
	 */
	public void doResume() {
		synchronized (iRequestSync) {
			if ((iStatus & PLAYER_PAUSED) == PLAYER_PAUSED) {
				iStatus |= PLAYER_PLAYING;
				iStatus ^= PLAYER_PAUSED;
				audioResume();
				sendCommand(PLAYER_CMD_RESUME, iPlayerHandle);
				refreshStage();
			}
		}
	}

	/**
	 * Clears PLAYING and sets PAUSED, then pauses audio and the native player; it does nothing
	 * unless the player is playing.
	 */
	public void doPause() {
		synchronized (iRequestSync) {
			if ((iStatus & PLAYER_PLAYING) == PLAYER_PLAYING) {
				iStatus |= PLAYER_PAUSED;
				iStatus ^= PLAYER_PLAYING;
				audioPause();
				sendCommand(PLAYER_CMD_PAUSE, iPlayerHandle);
			}
		}
	}

	/**
	 * Calls getView() before taking the lock, so a view must already exist.
	 */
	public void doStop() {
		Logger.i(TAG, "[doStop]--1  "+getView().getParent());
		synchronized (iRequestSync) {
			Logger.d("FlashTrack", "doStop  in FlashTrack = " + this + "iStatus = " + iStatus);
			// A stop command is sent only while the native loop is running and has neither
			// completed nor already been stopped; otherwise only a pending view wait can be
			// cancelled.
			if ((iStatus & PLAYER_RUNNING) == PLAYER_RUNNING
					&& (iStatus & PLAYER_COMPLETED) != PLAYER_COMPLETED
					&& (iStatus & PLAYER_STOPPED) != PLAYER_STOPPED) {

				Logger.i(TAG, "[doStop]--2  "+getView().getParent());
		
				iStatus |= PLAYER_STOPPED;
				iStatus ^= PLAYER_PLAYING;
				iStatus ^= PLAYER_PAUSED;
				stopVibrator();
				sendCommand(PLAYER_CMD_STOP, iPlayerHandle);
				// PLAYER_COMPLETED is checked again because run sets it when the native loop
				// returns; if it is already set, there is nothing to wait for.
				if ((iStatus & PLAYER_COMPLETED) != PLAYER_COMPLETED) {
					try {
						long time0 = System.currentTimeMillis();
						Logger.i(TAG, "[doStop]doStop: waiting ...");
						// Waits on this object's monitor until notifyEx at the end of run, or
						// until MILLIS_WAIT_MAX passes, so the caller blocks for at most about 5
						// seconds.
						waitEx(MILLIS_WAIT_MAX);						
						Logger.i(TAG, "[doStop] after waiting !!out of time = "+(System.currentTimeMillis()-time0));
					} catch (InterruptedException e) {
						Logger.e("FlashTrack","waitForSurface: InterruptedException, "+ e.getMessage());
					}
				}
			} else if (iWaitView) {
				Logger.i(TAG, "[doStop] user stopped,while waiting for view!\n");
				synchronized (iWaitViewSync) {
					iTerminating = true;
				}
			}
			Logger.d("FlashTrack", "doStop  out FlashTrack = " + this);
		}
	}

	/**
	 * Needs the INITED bit from the constructor. The thread is started only when JniStartPlayer
	 * returns a value of zero or more; a negative result leaves the player idle.
	 */
	public void doStart(String aFlash) {
		if ((iStatus & PLAYER_INITED) == PLAYER_INITED) {
			Logger.d("FlashTrack", "doStart  in FlashTrack = " + this);
			iFlashName = aFlash;
			initValue();
			if (JniStartPlayer(iPlayerHandle, iFlashName) >= 0) {
				iStatus |= PLAYER_PLAYING;
				start();
				Logger.d("FlashTrack", "doStart out FlashTrack = " + this);
			}
		}
	}

	/**
	 * Runs on the playback thread. The PLAYING bit set by doStart decides whether playback really
	 * runs; either way, notifyEx at the end wakes a caller blocked in doStop.
	 */
	public void run() {
		Logger.d("FlashTrack", "run  in FlashTrack = " + this);
		iError = ERROR_NONE;

		Logger.i(TAG, "[run]begin thread run");
		Logger.i(TAG, "[run] iStatus " + iStatus);
		if ((iStatus & PLAYER_PLAYING) == PLAYER_PLAYING) {
			iWaitView = true;
			// No surface: the native error step runs, the handle is zeroed in the player and
			// audio, all status bits are cleared, and the Activity is closed if the view was
			// detached.
			if (!waitForView()) {
				JniOnPreErrorProc(iPlayerHandle);
				iWaitView = false;
				iPlayerHandle = 0;
				if (iAudio != null) {
					iAudio.setPlayerHandle(iPlayerHandle);
				}
				iStatus = 0;
				// When the wait failed for a reason other than detachment, such as a stop request,
				// nothing is shown to the user.
				if (iView.isDetached()) {
					showErrorMsg(ERROR_VIEW_DETACHED);
				}
				return;
			}
			Logger.i(TAG, "[run]in thread run,after waitforview");
			iWaitView = false;
			setPostion();
			audioStart();
			iStatus |= PLAYER_RUNNING;
			// Returns only when the native loop ends, and its code decides the message and
			// follow-up that showErrorMsg produces.
			iError = JniPlayerRun(iPlayerHandle);
			if (iError == ERROR_NOT_ENTRY_ENGINE) {
				JniOnPreErrorProc(iPlayerHandle);
		 }
			audioStop();
			// Clearing RUNNING before setting COMPLETED stops input forwarding and makes any later
			// doStop skip sending a command.
			iStatus ^= PLAYER_RUNNING;
			iStatus |= PLAYER_COMPLETED;
			showErrorMsg(iError);
			iPlayerHandle = 0;
		} else {
			Logger.i(TAG, "[run] ERROR_NOT_REAL_RUN!!! ");
			JniOnPreErrorProc(iPlayerHandle);
			iPlayerHandle = 0;
			if (iAudio != null) {
				iAudio.setPlayerHandle(iPlayerHandle);
			}
			iStatus = 0;
			showErrorMsg(ERROR_NOT_REAL_RUN);
		}
		// This thread can reach the end through either branch; the early return for a missing
		// surface skips this notify.
		notifyEx();
		Logger.i(TAG, "[run]********exit now: done");
		Logger.d("FlashTrack", "run  out FlashTrack = " + this);
	}

	/**
	 * FlashPlayer出错时的回调
	 * 
	 * @param nError
	 */
	public void onErrorCB(int nError) {
		Logger.v(TAG, "[onErrorCB]onErrorCB in, nError:" + nError);
		// Any non-zero code drops the handle from this object and from audio and marks the player
		// completed, so input forwarding and doStop stop reaching the native player.
		if (nError != ERROR_NONE) {
			iPlayerHandle = 0;
			if (iAudio != null) {
				iAudio.setPlayerHandle(iPlayerHandle);
			}
			iStatus |= PLAYER_COMPLETED;
		}
	}

	/**
	 * 切换重力感应
	 * 
	 * @param type
	 */
	public void switchGravity(int type) {
		Logger.v(TAG, "switchGravity, type = " + type);
		((PlayerActivity) iActivity).handleGravity(type == 1 ? true : false);
	}

	/**
	 * Repeats waitForSurface, up to MILLIS_WAIT_MAX each time, until a buffer appears, the view is
	 * detached, or doStop sets iTerminating. It returns true only when a buffer was found and no
	 * stop was requested.
	 */
	public boolean waitForView() {
		boolean result = false;
		while (!iTerminating) {
			if (waitForSurface()) {
				synchronized (iWaitViewSync) {
					if (!iTerminating) {
						result = true;
					}
				}
				return result;
			}
			if (iView.isDetached()) {
				return result;
			}
			Logger.i(TAG, "[waitForView]deviceYield: waitForSurface failed.. looping");
		}
		// The loop exits only once iTerminating is true, so this normally leaves the result false.
		if (!iTerminating)
			result = true;
		return result;
	}

	/**
	 * Waits on this object's monitor, the same one waitEx and notifyEx use, so any notifyEx can
	 * end the wait early.
	 */
	private boolean waitForSurface() {
		boolean result = false;
		Logger.i("FlashView", "waitForSurface: " + this);
		synchronized (this) {
			// iView.iPixels is filled in by another thread; the timed wait happens only if it is
			// still empty.
			if (iView.iPixels == null) { // iPixels will be set by a bg thread...
				try {
					wait(MILLIS_WAIT_MAX);
				} catch (InterruptedException e) {
					Logger.i("FlashView", "waitForSurface: InterruptedException");
					return result;
				}
			}
			if (iView.iPixels != null) {
				result = true;
			} else {
				Logger.i("FlashView", "waitForSurface: signalled early");
				iView.iViewDetached = true;
        iView.iBitmap = null;
				iView.iPixels = null;
				FlashView.g_PixelsLast = null;
				iView.setFocus = false;
			}
		}
		return result;
	}

	/**
	 * Polls every 100 ms for at most delay rounds, so a delay of 20 waits at most about 2 seconds.
	 * It returns as soon as the view has pixels, and reports nothing either way.
	 */
	public void waitForView(int delay) {
		for (int i = 0; i < delay; i++) {
			if (iView.getiPixels() != null) {
				return;
			}
			try {
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Wakes one thread waiting on the old view's monitor before replacing it.
	 */
	public void setView(FlashView aView) {
		if (iView != null) {
			synchronized (iView) {
				if (iView != null) {
					iView.notify();
				}
			}
		}
		iView = aView;
	}

	/**
	 * Same as setView(FlashView); width and height are not used here.
	 */
	public void setView(FlashView aView, int width, int height) {
		if (iView != null) {
			synchronized (iView) {
				if (iView != null) {
					iView.notify();
				}
			}
		}
		iView = aView;
	}

	/**
	 * 焦点变化监听
	 * 
	 * @param flag
	 */
	public void onFocusChanged(boolean flag) {
		// Stores the focus state and, when focus is gained, wakes one thread waiting on iResume.
		synchronized (iResume) {
			iHasFocus = flag;
			Logger.i(TAG, "onFocusChanged: " + flag);
			if (iHasFocus) {
				iResume.notify();
			}
		}
	}

	/**
	 * 实现wait方法
	 * 
	 * @param millis
	 * @throws InterruptedException
	 */
	public synchronized void waitEx(long millis) throws InterruptedException {
		// The caller must not hold another lock that the notifier needs; this wait releases only
		// this object's monitor.
		wait(millis);
	}

	/**
	 * 实现wait方法
	 * 
	 * @throws InterruptedException
	 */
	public synchronized void waitEx() throws InterruptedException {

		wait();
	}

	/**
	 * 实现notify方法
	 */
	public synchronized void notifyEx() {

		// Wakes one thread waiting on this object's monitor, whether it waits in waitEx or in
		// waitForSurface.
		notify();
	}

	/**
	 * 处理FlashPlayer返回的异常消息
	 * 
	 * @param error
	 */
	private void showErrorMsg(int error) {
		final int lerror = error;
		String toast = null;
		Logger.e(TAG, "show error msg : code = " + error);
		// Picks a tip for the code, and for some codes closes the Activity. For example, -30 falls
		// to default and gets TIPS_CHECK_OUT, -10 gets nothing, and -5160 returns before the
		// default check even though it is below -20.
		switch (error) {
			case ERROR_MEMORY_LIMITED:
				toast = TIPS_MEMORY_NOT_ENOUGH;
				break;
			case ERROR_AUTHORIZATION_CHECK_FAILED:
				toast = TIPS_AUTHORIZATION_CHECK_FAILED;
				break;
			case ERROR_FATAL:
				toast = TIPS_FAILED;
				break;
			case ERROR_NOT_SUPPORTED:
				toast = TIPS_NOT_SUPPORT;
				break;
			case ERROR_LOAD_FAILED:
				toast = TIPS_LOAD_FAILED;
				// A load failure is reported to the statistics manager, when there is one, before
				// the Activity is closed.
				final StatisticsManager mStatisticsManager = (StatisticsManager)AppEngine.getInstance().getManager((byte) 1);
				if (mStatisticsManager != null) {
					mStatisticsManager.submitDownloadFailedInfo(AppEngine.getInstance().getLauncher().getInfo(), 3, null);
				}
				iActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						iActivity.finish();
					}
				});
				break;
			case ERROR_VIEW_DETACHED:
				iActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						iActivity.finish();
					}
				});
				break;
			case ERROR_NOT_READY:
				toast = TIPS_FAILED;
				break;
			case ERROR_NONE:
				break;
			// This code produces no toast and no observer callback.
			case ERROR_NOT_ENTRY_ENGINE:
			  return;
			case ERROR_NOT_REAL_RUN:
				iActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						iActivity.finish();
					}
				});
				break;
			
			// Codes at -20 or above with no case of their own, such as -10, produce no toast and
			// no callback.
			default:
				if (error < -20) {
					toast = TIPS_CHECK_OUT;
				}
				break;
		}
		if (toast != null ) {
			// Anonymous Runnable that stores the tip through setToast, so it can be built and
			// posted in one expression.
			Runnable r = new Runnable() {
				String mToast = null;
				public Runnable setToast(String t) {
					mToast = t;
					return this;
				}
				public void run() {
					Toast.makeText(iActivity, mToast, Toast.LENGTH_SHORT).show();
					// Only negative codes reach the observer: -5 (ERROR_LOAD_FAILED) asks for a
					// re-download, any other negative code asks for a reset, and ERROR_NONE
					// produces no toast.
					if (lerror < 0)
						if(-5 == lerror)
							iObserver.reDownloadSwf(); 
						
						else
							iObserver.reSetFlashTrack();
				}
			}.setToast(toast);
			iActivity.runOnUiThread(r);
		}
	}

	/**
	 * 设置横屏，此方法不会在FlashPlayer等待或结束后调用
	 * 
	 * @param isLandscape
	 */
	public void setLandscape(int isLandscape) {
		// Forwarded only while a handle exists and the loop is running but not stopped.
		if (iView != null && iPlayerHandle != 0 && getStatus(PLAYER_RUNNING) && !getStatus(PLAYER_STOPPED)) {
			iView.setLandscape(isLandscape);
			
		}
	}

	private void showInput() {
		if (iView != null && iPlayerHandle != 0 && getStatus(PLAYER_RUNNING) && !getStatus(PLAYER_STOPPED)) {
			iView.showInput();
		}
	}

	
	/**
	 * Only SHOW_INPUTMETHOD (8) has an effect. The input manager is fetched lazily on the first
	 * call, and exceptions are printed rather than thrown.
	 */
	public void showInputMethod(int aEvent)
	{
		try {
			if(iImm == null) {
				iImm = (InputMethodManager) iActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			}
			
			switch(aEvent)
			{
				case SHOW_INPUTMETHOD:
					// Disabling before showing means repeated requests open the input only once
					// until enableInput is called.
					if(iInput){
						disableInput();
						showInput();
					}
					break;
				default:
					break;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public void enableInput()
	{
		iInput = true;
	}
	public void disableInput()
	{
		iInput = false;
	}

	/**
	 * 获取java层位置信息给FlashPlayer使用
	 * 
	 * @return 获取的位置信息,经过base64编码后的string
	 */
	public String getLocationInfo() {
		// Blocks the calling thread while the location request runs on the UI thread. It returns
		// the Base64 text, or the previous locationInfo when no location is obtained, which is ""
		// on first use.
		Logger.i(TAG, "[getLocationInfo]");
		final boolean[] done = new boolean[1];

		iActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LocationManager mLocationManager = (LocationManager) AppEngine.getInstance().getManager((byte) 3);
				byte location[] = mLocationManager.startLocation();
				Logger.i(TAG, "[getLocationInfo] location=" + location);
				// A null result leaves locationInfo unchanged.
				if (location != null) {// 获取到位置信息
					locationInfo = Base64Utils.encode(location);
				}
				// done[0] is written and notify is sent under the same monitor the waiter holds,
				// so the wake-up cannot be lost between its check and its wait.
				synchronized (FlashTrack.this) {
					done[0] = true;
					notifyEx();
				}
			}
		});
		try {
			synchronized (this) {
				// The loop guards against wake-ups from other notifyEx calls on this monitor.
				while (!done[0]) {
					waitEx();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Logger.i(TAG, "locationInfo:" + locationInfo);
		return locationInfo;
	}

	/**
	 * Holds the last encoded location, shared between the UI-thread runnable and getLocationInfo.
	 */
	String locationInfo = "";

	//
	// html的方法
	//
	/**
	 * 打开html地址
	 * 
	 * @param aUrl
	 * @param Target
	 * @param UrlVars
	 * @param Method
	 */
	public int onNewPage(String aUrl, String Target, String UrlVars,
			String Method) {
		// Passes the request to the observer if one is set; it always returns 0.
		Logger.i(TAG, "[openUrl] Url:" + aUrl);
		Logger.i(TAG, "[openUrl] Target:" + Target);
		Logger.i(TAG, "[openUrl] UrlVars:" + UrlVars);
		Logger.i(TAG, "[openUrl] Method:" + Method);
		if (iObserver != null) {
			iObserver.openUrl(aUrl, Target, UrlVars, Method);
		}
		return 0;
	}

	/**
	 * 加载资源，传输数据
	 * 
	 * @param aUrl
	 *            url
	 * @param ploader
	 *            loader的this
	 * @param handle
	 *            loader的句柄
	 * @param contentType
	 *            给服务器发数据所用的type
	 * @param postdata
	 *            给服务器发数据
	 * @param swfUrl
	 *            主框架资源
	 * @param savepath
	 *            保存数据所用的地址
	 * @param usecache
	 *            是否使用缓存
	 */
	public int onLoadMovie(String aUrl, int ploader, int handle,
			String contentType, byte[] postdata, String swfUrl,
			String savepath, int usecache) throws FileNotFoundException {
		Logger.i(TAG, "[onLoadMovie]aUrl:" + aUrl);
 		// Loading is delegated to the observer, and exceptions it throws reach the caller; it
 		// returns 0 whether or not an observer is set.
 		if (iObserver != null) {
			iObserver.loadMovie(aUrl, ploader, handle, contentType, postdata,
					swfUrl, savepath, usecache);
		}
		return 0;
	}

	/**
	 * 获取应用程序
	 */
	public Application getApplication() {
		Application app = iActivity.getApplication();
		Logger.i(TAG, "[getApplication]app.getPackageName():" + app.getPackageName());
		return app;
	}
	
	/**
	 * 根据系统总内存获取分配给MMGC的内存大小
	 */
	public int getMMGCSize(){
		// Sizes a memory budget from the total memory listed in /proc/meminfo. If reading or
		// parsing fails, initial_memory stays 0 and the smallest budget, 25165824, is returned.
		int mmgc = 0;
		String path = "/proc/meminfo";
		long initial_memory = 0;
		try
		{
			FileReader localFileReader = new FileReader(path);
		    BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
			String line = localBufferedReader.readLine();
		    String [] m = line.split("\\s+");
		    for(String num : m) {
		    	Logger.i(line, num + "\t");
		    }
		    
		    // Takes the second field of the first line, in kB, and multiplies it by 1024:
		    // "MemTotal: 2048000 kB" gives 2097152000 bytes.
		    initial_memory = Integer.valueOf(m[1]).intValue()*1024L;
		    localBufferedReader.close();
		} catch (Exception e) {
		  
		}
		Logger.d(TAG, "-----------------initial_memory:"+initial_memory);
		// Thresholds are checked in increasing order: 2097152000 bytes passes all three and gets
		// 67108864, while 150000000 bytes gets 44040192.
		if (initial_memory < 104857600) {
			mmgc = 25165824;
		}
		else if (initial_memory < 178257920) {
			mmgc = 44040192;
		}
		else if (initial_memory < 367001600) {
			mmgc = 50331648;
		}
		else {
			mmgc = 67108864;
		}
		Logger.d(TAG, "-----------------mmgc:"+mmgc);
			
		return mmgc;
	}
	
	/**
	 * 创建FlashView
	 */
	public void createView(float wzoom,float hzoom) {
		// Builds the view from the SDK level string; if it cannot be parsed, version stays 0 and
		// the plain view is chosen.
		if (iActivity != null) {
			int version = 0;
			try {
				version = Integer.parseInt(Build.VERSION.SDK);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Levels below 6 get FlashView; all others get MultiTouchFlashView.
			if (version < 6) {
				iView = new FlashView(iActivity, this, false,wzoom,hzoom);
			} else {
				iView = new MultiTouchFlashView(iActivity, this, false,wzoom,hzoom);
			}
		}
	}

	private native int JniPlayerNew(int aWidth, int aHeight, int renderConfig);

	private native int JniStartPlayer(int playerHandle, String aFlash);

	private native int JniPlayerRun(int playerHandle);

	/**
	 * The int handle widens to long for the native command parameter.
	 */
	private void sendCommand(int cmd, long params) {
		JniSendCommand(cmd, params);
	}

	private native void JniSendCommand(int cmd, long params);

	private native void JniClearEvents();

	/**
	 * Centres the stage inside the view: a maximum width of 800 and iWidth of 480 give posx = (800
	 * - 480) / 2 = 160.
	 */
	private void setPostion() {
		int posx = (iView.getMaxWidth() - iWidth) / 2;
		int posy = (iView.getMaxHeight() - iHeight) / 2;

		iView.setDrawPos(posx, posy);
	}

	private void audioStart() {
		iAudio.start();
	}

	public int getHandle() {
		return iPlayerHandle;
	}

	public int getAudioStatus() {
		return iAudio.getStatus();
	}
	
	public int getAudioVolume() {
		return iAudio.getVolume();
	}
	
	/**
	 * VIBRATION START
	 */
	public void startVibrator(int repeat, int[] pattern)
	{
		Logger.d(TAG, "in startVibrator, repeat = " + repeat);
		// Copies each int duration into a long array for PhoneOperater.vibrate; a null pattern
		// throws here.
		long[] patternL = new long[pattern.length];
		for (int i = 0; i < pattern.length; i ++) {
			patternL[i] = pattern[i];
		}
		PhoneOperater.vibrate(iActivity, patternL, repeat);
	}
	
	public void stopVibrator()
	{
		Logger.d(TAG, "in stopVibrator");
		PhoneOperater.cancelVibrate(iActivity);
	}
	
	
	static {
		// The native library must load before any Jni method is called; the log mode and the lock
		// string are set up here, before any instance exists.
		System.loadLibrary("android-heno");
		setLogMode(Logger.getLogType());
		iRequestSync = "";
	}
	
	public static void setLogMode(int logMode){
		Logger.d(TAG, "logMode = " + logMode);
		JniSetLogMode(logMode);
	}

	/**
	 * Callbacks to the host: openUrl and loadMovie come from onNewPage and onLoadMovie, while
	 * reDownloadSwf and reSetFlashTrack come from showErrorMsg on the UI thread.
	 */
	public static interface FlashTrackObserver {
		public void openUrl(String aUrl, String Target, String UrlVars,
				String Method);

		public void loadMovie(String aUrl, int ploader, int handle,
				String contentType, byte[] postdata, String swfUrl,
				String savepath, int usecache) throws FileNotFoundException;
		
		public void reDownloadSwf();
		
		public void reSetFlashTrack();
	}
}
