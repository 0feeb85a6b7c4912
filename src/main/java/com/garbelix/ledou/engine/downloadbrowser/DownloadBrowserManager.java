/*
 * Downloads a browser APK into a fixed directory, shows progress in a DownloadDialog, and hands
 * the finished file to a listener for installation. A dialog callback starts the transfer: the
 * current path asks NetworkManager for a download URL and passes the answer to doDownload, while
 * the deprecated path downloads a URL given by the caller. BrowserDownloader reports back through
 * the Handler with prepare, progress, finish and error messages. The handler drives the dialog,
 * renames the temp file and calls installBrowser. The saved path and size are static, so every
 * instance shares them and the last doDownload sets them.
 */
package com.garbelix.ledou.engine.downloadbrowser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.network.NetworkManager;
import com.garbelix.ledou.engine.network.ResponseHandler;
import com.garbelix.ledou.engine.statistics.StatisticsManager;
import com.garbelix.ledou.ui.floatwin.DownloadDialog;
import com.garbelix.ledou.utils.Logger;
import com.garbelix.ledou.utils.PreferencesUtil;

import java.io.File;
import java.util.List;

public class DownloadBrowserManager
{
	private String TAG = "DownloadBrowserManager";
    private BrowserDownloader mDownloader;    
    /**
     * Created in the constructor with the no-argument Handler constructor, so it runs on the
     * looper of the thread that builds this manager; BrowserDownloader posts its status here.
     */
    private Handler downloadBrowserHandler = null;
    /**
     * Message codes 1 to 4 carried in msg.what; each is defined as the previous plus one, so
     * inserting a code shifts the ones after it.
     */
    private static final int BROWSER_DOWNLOAD_PREPARE = 1;
    private static final int BROWSER_DOWNLOAD_PROGRESS  = BROWSER_DOWNLOAD_PREPARE + 1;
    private static final int BROWSER_DOWNLOAD_FINISH = BROWSER_DOWNLOAD_PROGRESS + 1;
    private static final int BROWSER_DOWNLOAD_ERROR = BROWSER_DOWNLOAD_FINISH + 1;    
	/**
	 * Every APK and its .tmp partial file go in this directory, which ensurePath creates at
	 * construction.
	 */
	private static String packageSavedDir = "/sdcard/GameZone/Browsers/";
    /**
     * Final APK path without the .tmp suffix, set by doDownload; while it is null, downloadFinish
     * and installBrowser return early.
     */
    private static String packageSavedPath = null;
    /**
     * Total size from the prepare message; while it is zero, the progress calculation is skipped
     * and downloadFinish never renames the temp file.
     */
    private static long browserSize = 0;
    /**
     * Static and assigned only when a saved URL exists, so otherwise it keeps its previous value.
     */
    private static boolean BrowserUrlChanged = false;
    private String savedUrl = null;
    /**
     * Set by browserUrlHandler after a successful lookup; onContinueDownload reuses it instead of
     * asking the server again.
     */
    private String savedDownloadUrl = null;    
    private boolean isMtt = false;    
    private Context mContext;
    
    private DownloadDialog downloadDialog = null;
    private StatisticsManager mStatisticsManager = null;   
    private NetworkManager netManager = null;
    private DownloadOperateListener downloadOperateListener = null;
    
	public interface DownloadOperateListener
	{
		public void installBrowserApk(String apkPath);
		public void onCancleOperate();
	}
	
    /**
     * Collaborators come from AppEngine, then the directory and handler are created; both must
     * exist before any dialog callback reaches doDownload.
     */
    public DownloadBrowserManager()
    {
    	mStatisticsManager = (StatisticsManager) AppEngine.getInstance()
				.getManager((byte) 1);    	
    	this.netManager = (NetworkManager) AppEngine.getInstance()
                .getManager((byte) 11);
    	this.mContext = AppEngine.getInstance().getContext();
    	ensurePath();    	
		createHandler();
    }
    
	public void createHandler()
	{
		downloadBrowserHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				Logger.d(TAG, "msg received type = " + msg.what);
				int progress = 0;
				super.handleMessage(msg);
				
				switch(msg.what)
				{
				    case BROWSER_DOWNLOAD_PREPARE:
				    {
				    	Bundle data = msg.getData();
				    	browserSize = data.getLong("size");
				    	if(browserSize > 0)
				    	{
				    		// Starts the bar where the partial file stops: 3,000,000 bytes on disk
				    		// of 12,000,000 gives 3,000,000*100/12,000,000 = 25, multiplied in
				    		// long before the int cast.
				    		progress = (int) (getBreakPos(packageSavedPath + ".tmp") * 100 / browserSize);
				    	}
				    	downloadDialog.startDownload(progress, browserSize);
				    	Logger.d(TAG, "browser apk size = " + browserSize);
				        break;
				    }
				    case BROWSER_DOWNLOAD_PROGRESS:
				    {
				    	progress = msg.arg1;
				    	if(downloadDialog != null)
				    	{
				    		downloadDialog.setDownloadProgress(progress);
				    	}				    	
				    	// Reaching 100 closes the dialog and clears the field, so the next
				    	// createDownloadDialog builds a new one.
				    	if(progress >= 100)
				    	{
				    		if(downloadDialog != null)
				    		{
				    			downloadDialog.dismiss();
				    			downloadDialog = null;
				    		}
				    	}
				        break;
				    }
				    case BROWSER_DOWNLOAD_FINISH:
				    {
				    	//下载完成后清除保存的url
	            		String url = isMtt ? "mttDownloadUrl" : "qbxDownloadUrl";
	            		// Clearing the stored URL means a later deprecated call finds it empty and
	            		// leaves BrowserUrlChanged as it was.
	            		PreferencesUtil.commit(url, "");
	            		//重命名下载成功的文件
				        downloadFinish();
				        installBrowser();
				        break;
				    }
				    case BROWSER_DOWNLOAD_ERROR:
				    {
				    	if(downloadDialog != null)
				    	{
				    		downloadDialog.downloadFailed();
				    	}
				        break;
				    }		    				    				    
				}
			}
		};
	}
    
	//使用页面给出的下载url链接
    @Deprecated
    public void downloadBrowser(String aBrowserDownloadUrl, final String h5GameUrl, 
    		final boolean isMtt, final boolean isUpdateBrowser)
    {
    	this.isMtt = isMtt;
    	String url = isMtt ? "mttDownloadUrl" : "qbxDownloadUrl";
    	savedUrl = PreferencesUtil.getString(url, "");
    	Logger.d(TAG, "saved download url = " + savedUrl);
    	final String BrowserUrl = aBrowserDownloadUrl;
    	if(!savedUrl.equals(""))
    	{
    		// A stored URL that differs from the new one marks the old partial file for deletion
    		// when the user starts the download.
    		BrowserUrlChanged = savedUrl.equals(BrowserUrl) ? false : true;
    	}
    	createDownloadDialog(BrowserUrl, h5GameUrl, isUpdateBrowser);
    }  
    
    //升级版后，下载url由服务器控制，客户端无需传url，直接调用该函数即可。
    public void downloadBrowser()
    {
    	// Nothing downloads until the dialog's start callback gets a URL back through
    	// browserUrlHandler.
    	createDownloadDialog();
    }
    
    private void createDownloadDialog()
    {
		// The dialog and its callbacks are built once and reused; later calls only show it again.
		if (downloadDialog == null)
		{
			downloadDialog = new DownloadDialog(AppEngine.getInstance()
					.getContext(), new ResponseHandler.DownloadHandler()
			{
				public void onStartDownload()
				{				    				   
				    netManager.getQQBrowserDownloadUrl(browserUrlHandler);
				}
				public void onCancelUpdate()
				{				    
				}
				public void onCancelDownload(boolean onDismiss)
				{
                    Logger.d(TAG, "onCancelDownload");
            		cancelDownload();
                    if(!onDismiss){
                    	callOnCancleOperate();
                    }				    
				}
				public void onContinueDownload()
				{
					// With no URL received yet the lookup is repeated; otherwise the download
					// resumes from the stored URL at the current .tmp length.
					if(savedDownloadUrl == null){
						netManager.getQQBrowserDownloadUrl(browserUrlHandler);
					} else {
						doDownload(savedDownloadUrl);
					}					
				}
				public void onOpenOtherBrowser()
				{				    
				}
			});
		}
		downloadDialog.show((byte) 0);
    }    
    
    @Deprecated
    private void createDownloadDialog(final String BrowserUrl, final String h5GameUrl, final boolean isUpdateBrowser)
	{
		if (downloadDialog == null)
		{
			downloadDialog = new DownloadDialog(AppEngine.getInstance()
					.getContext(), new ResponseHandler.DownloadHandler()
			{
				public void onStartDownload()
				{				    				    
				    if(BrowserUrlChanged)
				    {
				    	// The stale temp name comes from the old URL's last path segment, e.g.
				    	// .../qb.apk gives /sdcard/GameZone/Browsers/qb.apk.tmp; the new URL is
				    	// then stored.
				    	String path = packageSavedDir + savedUrl.substring(savedUrl.lastIndexOf("/") + 1) + ".tmp";
				        File f = new File(path);
				        if(f != null && f.exists())
				        {
				        	f.delete();
				        }
					    String url = isMtt ? "mttDownloadUrl" : "qbxDownloadUrl";
	            		PreferencesUtil.commit(url, BrowserUrl);  
				    }
				    doDownload(BrowserUrl);
				}
				public void onCancelUpdate()
				{
                    Logger.d(TAG, "onCancelUpdate");
                    if(h5GameUrl != null){
			        	startBrowser(h5GameUrl, isMtt);
                    }
				    callOnCancleOperate();
				}
				public void onCancelDownload(boolean onDismiss)
				{
                    Logger.d(TAG, "onCancelDownload");
            		cancelDownload();
                    if(!onDismiss){
                    	callOnCancleOperate();
                    }
				}
				public void onContinueDownload()
				{
					doDownload(BrowserUrl);
				}
				public void onOpenOtherBrowser()
				{
					if(h5GameUrl != null){
				        openOtherBrowser(h5GameUrl);
					}				
				    callOnCancleOperate();
				}
			});
		}
		// For a fresh install the dialog state depends on whether getBrowserVersion finds the
		// package; when isMtt is true and this is not an update, no show call is made.
		if(!isUpdateBrowser)
		{
			if(!isMtt)
			{
				//根据是否已安装mtt选择对话框状态
				boolean hasMtt = false;
				String version = getBrowserVersion("com.tencent.mtt");
				if(version != null)
				{
					hasMtt = true;
				}
				if(!hasMtt)
				{
					downloadDialog.show((byte) 0);
				}
				else
				{
					downloadDialog.show((byte) 1);
				}
			}
		}
		else
		{
			downloadDialog.show((byte) 2);
		}
	}
	
	private void doDownload(String url)
	{	
		// The name is the URL's hashCode, so the same URL always maps to the same file and can
		// resume; a hash of -1204 gives -1204.apk, written first as -1204.apk.tmp.
		String browserPackageName = url.hashCode() + ".apk";    	
    	Logger.d("DownloadBrowserManager", "browser save name is " + browserPackageName);
	    packageSavedPath = packageSavedDir + browserPackageName;        	
        mDownloader = new BrowserDownloader();
        // The current .tmp length is the start offset, so a missing file starts at 0.
        mDownloader.beginDownload(url, packageSavedPath + ".tmp",
                getBreakPos(packageSavedPath + ".tmp"), downloadBrowserHandler);
	}
	
	private void ensurePath()
	{		
		File file = new File(packageSavedDir);
		if(file != null && !file.exists())
		{
			file.mkdirs();
		}
	}
    
    /**
     * Byte length of an existing file, or 0 when it does not exist.
     */
    private static long getBreakPos(String fileName)
    {
        long result = 0;
        File fFp = new File(fileName);
        if (fFp != null && fFp.exists())
        {
        	result = fFp.length();
        }        
        return result;
    }  
	
	public void cancelDownload()
	{
		// Does nothing when no download has been started.
		if(mDownloader != null)
		{
			mDownloader.cancel();
		}
	}
	
	public void setDownloadOperateListener(DownloadOperateListener Listerner)
	{
		downloadOperateListener = Listerner;
	}
	
	private void callOnCancleOperate()
	{
		// Reached when the user backs out: cancelling without dismissal, cancelling an update, or
		// opening another browser.
		if(downloadOperateListener != null)
		{
			Logger.d(TAG, "callOnCancleOperate");
			downloadOperateListener.onCancleOperate();
		}
	}
	
    @Deprecated
	private String getBrowserVersion(String pkgName)
	{
		String version = null;
		List<PackageInfo> packages = this.mContext.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS
				| PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);
		for (PackageInfo info : packages) 
		{
			if(info.packageName.equalsIgnoreCase(pkgName))
			{
				// Keeps the first three characters, e.g. versionName 4.2.1 gives 4.2, which
				// startBrowser parses as a float.
				version = info.versionName.substring(0, 3);
				break;
			}			
		}		
		return version;
	}
    
	private ResponseHandler.browserUrlHandler browserUrlHandler = new ResponseHandler.browserUrlHandler() {
		
		public void onSuccess(String downloadUrl)
		{
			doDownload(downloadUrl);
			// Stored after the download starts, so a later continue reuses this URL.
			savedDownloadUrl = downloadUrl;
		}
		
		public void onFailed()
		{
			// Failure goes through the handler so the dialog is updated on the handler's thread.
			Message msg = Message.obtain();
			msg.what = BROWSER_DOWNLOAD_ERROR;
			downloadBrowserHandler.sendMessage(msg);
		}
	};

    @Deprecated
	private void openOtherBrowser(String url)
	{
		try
	    {
		    // Any app handling ACTION_VIEW may open the URL; if none does, startActivity throws
		    // and a toast is shown.
		    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    mContext.startActivity(i);
	    }
	    catch (Exception e)
	    {
	        Logger.w(TAG, "There is no any Browser!!!");
	        Toast.makeText(mContext, "打开QQ浏览器失败", Toast.LENGTH_SHORT).show();
	    }
	}
	
    @Deprecated
	private void startBrowser(String gameUrl, boolean isMtt)
	{
        String SplashMinVersion = "3.4";
        String action = "com.tencent.QQBrowser.action.SHORTCUT";
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri url = Uri.parse(gameUrl);
        intent.setData(url);
        // This second setAction replaces ACTION_VIEW, so the intent carries the shortcut action
        // with the game URL as data.
        intent.setAction(action);
        if (isMtt)
        {
            String version = getBrowserVersion("com.tencent.mtt");
            if (version == null)
            {
                // Returns without launching when the package is not installed.
                return;
            }
            else
            {
                // Version 3.2 is below 3.4 and selects MainActivity; 4.2 selects SplashActivity.
                if (Float.valueOf(version) < Float.valueOf(SplashMinVersion))
                {
                    intent.setClassName("com.tencent.mtt", "com.tencent.mtt.MainActivity");
                }
                else
                {
                    intent.setClassName("com.tencent.mtt", "com.tencent.mtt.SplashActivity");
                }
            }
        }
        else
        {
            intent.setClassName("com.tencent.qbx", "com.tencent.qbx.SplashActivity");
        }

        mContext.startActivity(intent);
	}
	
    private static void downloadFinish()
    {
        File fFp = null;
        
        if(packageSavedPath == null || "".equals(packageSavedPath))
        {
            return;
        }
        
        fFp = new File(packageSavedPath + ".tmp");
        
        //临时文件大小与浏览器包一致时，重命名
        if(fFp != null && fFp.exists())
        {
            // Renames only when the temp file matches the reported size; a zero size or a shorter
            // file keeps the .tmp name.
            if (browserSize != 0 && fFp.length() == browserSize)
            {
                fFp.renameTo(new File(packageSavedPath));
            }
        }
    	
    }
    
    private void installBrowser()
    {
    	String packageUrl = null;		
    	try
		{
			if(packageSavedPath == null || "".equals(packageSavedPath))
			{
				return;
			}
			// Without a listener the finished APK is only logged, not installed.
			if(downloadOperateListener != null)
			{
				// installBrowserApk takes the path; the listener makes the file:// uri
				packageUrl = packageSavedPath;
				downloadOperateListener.installBrowserApk(packageUrl);
			}
			else
			{
				Logger.e(TAG, "haven't set downloadOperateListener yet");
			}
		}
		catch (Exception e)
		{
		}	
    }
}
