/*
 * Verifies, downloads and installs the package named by a PluginVersionCheck reply.
 * checkNativePkgResource or doUpdate sets the static sPluginName, and the constructor sets the
 * static lFileSize. The static updateFinish and installUpdateVersion read only these two values,
 * so they act on whichever instance set them last, and they do nothing while sPluginName is empty.
 * The download writes to sPluginName plus ".tmp" and reports through the caller's Handler with the
 * given finish and progress ids.
 */
package com.garbelix.ledou.engine.update;

import android.os.Handler;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.common.phone.PhoneOperater;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.download.DownloadThread;
import com.garbelix.ledou.utils.CommonUtils;
import com.garbelix.ledou.utils.Logger;

import java.io.File;

public class PluginCheckUpdate{
    /**
     * Possible results of checkNativePkgResource.
     */
    public static final int NATIVE_PKG_RESOURCE_NOT_EXIST               = -16772607;
    public static final int NATIVE_PKG_RESOURCE_EXIST_SAME              = -16772605;
    public static final int NATIVE_PKG_RESOURCE_EXIST_BUT_DIF           = -16772606;
    
    private PluginVersionCheck mPluginCheck                               = null;
    private Handler mHandler                                                = null;
    private int iMsgFinishId                                                = -1;
    private int  iMsgProgresss                                              = -1;
    private DownloadThread iDownloader                                    			;

    // native package 文件存储路径
    private static final String  sPluginSaveDir= "/sdcard/QPetFight/plugins/";
    private static  String sPluginName="";
    
    /**
     * Expected package size in KB, from the server reply; it is compared with file.length()/1024.
     */
    private static long lFileSize = 0;
    
    public PluginCheckUpdate(PluginVersionCheck pCheck,Handler handler,int msgFinish,int msgProgress){
        mPluginCheck                        = pCheck;
        mHandler                            = handler;
        iMsgFinishId                        = msgFinish;
        iMsgProgresss                       = msgProgress;
        if (mPluginCheck != null){
        	lFileSize = mPluginCheck.getIFileSize();
        }
    }

    /**
     *  校验 Native Package 安装包的完整性
     */
    public int checkNativePkgResource() {
    	int iRet = NATIVE_PKG_RESOURCE_NOT_EXIST;
    	sPluginName  = CommonUtils.getHashSavePathSuffix(sPluginSaveDir, mPluginCheck.getSPluginName());
        File file = new File(sPluginName);
        if (file != null && file.exists()){
        	// Sizes are compared in whole KB: a 2,100,000-byte file gives 2100000/1024 = 2050, so
        	// the server must report 2050 for a match.
        	if (file.length()/1024 != mPluginCheck.getIFileSize()){
        		//如果文件名存在，但是大小不一样，则删除此文件
        		file.delete();
        		iRet = NATIVE_PKG_RESOURCE_EXIST_BUT_DIF;
        	}else{
        		iRet = NATIVE_PKG_RESOURCE_EXIST_SAME;
        	}
        }
        return iRet;
    }
    
    /**
     *下载完成，文件重命名
     */
	public static void updateFinish() {
		if (sPluginName != null && !"".equals(sPluginName)) {
			File tmpFile = new File(sPluginName + ".tmp");
			// If the .tmp file's size does not match, it is left as it is and nothing is renamed.
			if (tmpFile != null && tmpFile.exists()
					&& ((tmpFile.length() / 1024) == lFileSize)) {
				tmpFile.renameTo(new File(sPluginName));
			}
		}
	}
    
	/**
	 * 下载完成，安装apk文件
	 */
	public static void installUpdateVersion() {
		if (sPluginName != null && !"".equals(sPluginName)) {
			PhoneOperater.installApk(AppEngine.getInstance()
					.getContext(), sPluginName);
		}
	}
	
    public void doUpdate() {
        ensurePath();
        // Recomputed here, so the static name is set even when checkNativePkgResource was not
        // called first.
        sPluginName  = CommonUtils.getHashSavePathSuffix(sPluginSaveDir, mPluginCheck.getSPluginName());
        if (mPluginCheck != null){
        	String strUrl = mPluginCheck.getSDownLoadUrl();
        	iDownloader = new DownloadThread();
            Logger.d( "PluginCheck", "hash plugin name is "+CommonUtils.getHashSavePathSuffix(sPluginSaveDir,mPluginCheck.getSPluginName()));
            // The download goes to the .tmp path, so a complete file only appears under
            // sPluginName after updateFinish renames it.
            iDownloader.startDownloadFile(strUrl,sPluginName + ".tmp", 
            		CommonUtils.deleteErrTmpFile(sPluginName + ".tmp", mPluginCheck.getIFileSize()), 
            		AppInfo.getMQUA(), AppInfo.getSMGUID().toString(),
                    mHandler, iMsgFinishId, iMsgProgresss, null);
        }
    }
    
    public void cancel() {
    	// Does nothing if doUpdate never created a downloader.
    	if (iDownloader != null) {
    		iDownloader.cancel();
    	}
    }

    private void ensurePath() {
        File dir = new File(sPluginSaveDir);
        if (dir != null && !dir.exists()){
            dir.mkdir();
        }
    }
}
