/*
 * Handles a splash-info answer by choosing the item for the given screen size, saving its schedule
 * to the splash_pic table with no image, and, when the current time lies inside the download
 * window, downloading the picture on a background thread. The downloaded bytes are then written
 * back into whatever record is stored. Without usable info, the stored record is used instead, and
 * its picture is fetched only if it has none yet. A failed request does nothing.
 */
package com.garbelix.ledou.engine.network;

import com.garbelix.ledou.common.data.SplashDbItem;
import com.garbelix.ledou.common.data.SplashInfo;
import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.db.SpashInfoManager;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.utils.CommonUtils;

import java.util.Date;

public class SpalshPictureDownloader implements ResponseHandler.SpalshInfoHandler{
	/**
	 * Screen size used to pick the matching item from SplashInfo; both stay 0 only if the
	 * constructor is given 0.
	 */
	private int iWidth = 0;
    private int iHeight = 0;
    
    public SpalshPictureDownloader(final int width,final int height){
    	iWidth = width;
    	iHeight = height;
    }

	@Override
	public void onFailed() {
	}

	@Override
	public void onSuccess(final SplashInfo splashInfo) {
		
		// With no info or no item for this size, fall back to the record already stored.
		if(splashInfo == null){
			DefaultProcess();
		}
		else{
			SplashInfo.SplashInfoItem tmpInfoItem = splashInfo.getSplashInfo(iWidth,iHeight);
			if(tmpInfoItem == null){
				DefaultProcess();
			}
			else{
				long startDownload = tmpInfoItem.startDownloadTime;
				long startShow = tmpInfoItem.startShowTime;
				long endShow = tmpInfoItem.endShowTime;
				String url = tmpInfoItem.url;
				
				// Stored before the time check and with a null image, so the schedule is kept even
				// when nothing is downloaded now.
				RecordSpalshInfo(startDownload, startShow, endShow, url);
				
				Date nowTime = new Date();
				long current_time = nowTime.getTime();
				
				// Both bounds are inclusive: with startDownload 1000 and endShow 5000, a time of
				// 800 returns, while 1000 and 5000 both download. startShow is not checked here.
				if(current_time < startDownload)
		    		return ;
		    	
		    	if(current_time > endShow)
		    		return ;
				
				downloadSplashPicture(url);
			}
		}
	}
	
	/**
	 * A null url or a null byte array ends quietly, leaving the stored record without an image.
	 */
	private void downloadSplashPicture(final String url){
		if(url != null){
    		new Thread(new Runnable() {

  		      public void run() {
  		          byte[] imgArr = CommonUtils.getBitmapFromUrl(url);
			      if (imgArr != null) {
			    	  fillPictureContent(imgArr);
			      }
  		      }

  		    }).start();
    	}
	}
	
	/**
	 * Applies the same inclusive window check, using the stored download_time and end_time.
	 */
	private void DefaultProcess(){
		DBManager dbManager = (DBManager) AppEngine
        .getInstance().getManager((byte) 4);
	    SpashInfoManager tableManager = (SpashInfoManager) dbManager
	            .getTableManager("splash_pic");
	    
	    if(tableManager != null){
	    	SplashDbItem recordItem = tableManager.getSplashInfo();
	    	if(recordItem != null){
	    		byte[] imgArr = recordItem.imgArr;
	    		if(imgArr == null){
	    			Date nowTime = new Date();
			    	long current_time = nowTime.getTime();
			    	if(current_time < recordItem.download_time)
			    		return ;
			    	if(current_time > recordItem.end_time)
			    		return ;
	    			
	    			downloadSplashPicture(recordItem.url);
	    		}
	    	}
	    }
	}
	
	private void RecordSpalshInfo(final long download,final long start,final long end,final String url){
		DBManager dbManager = (DBManager) AppEngine
            .getInstance().getManager((byte) 4);
        SpashInfoManager tableManager = (SpashInfoManager) dbManager
                .getTableManager("splash_pic");
        
        if(tableManager != null){
        	tableManager.setSplashInfo(download,start,end,url,null);
        }
	}
	
	/**
	 * Rereads the current record and writes it back with the same times and url plus the image, so
	 * the bytes attach to whichever record is stored when the download finishes.
	 */
	private void fillPictureContent(byte[] imgArr){
		DBManager dbManager = (DBManager) AppEngine
        .getInstance().getManager((byte) 4);
		
	    SpashInfoManager tableManager = (SpashInfoManager) dbManager
	            .getTableManager("splash_pic");
	    
	    if(tableManager != null){
	    	SplashDbItem recordItem = tableManager.getSplashInfo();
	    	if(recordItem != null){
	    		tableManager.setSplashInfo(recordItem.download_time,recordItem.start_time,recordItem.end_time,recordItem.url,imgArr);
	    	}
	    }
	}
}
