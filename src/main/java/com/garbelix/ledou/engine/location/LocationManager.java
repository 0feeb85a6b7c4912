/*
 * Wraps a QLBSService location engine for manager id 3. startLocation creates the engine if
 * needed, enables GPS and starts it on a new looper thread, then returns whatever device data the
 * callback last stored. stopLocation releases the engine and quits that looper. The instance lock
 * guards lbsEngine, mLocation and mLooper across the caller, callback and looper threads.
 */
package com.garbelix.ledou.engine.location;

import android.content.Context;
import android.os.Looper;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.R;
import com.garbelix.ledou.common.phone.PhoneInfo;
import com.garbelix.ledou.engine.IManager;
import com.garbelix.ledou.utils.Logger;
import com.tencent.lbsapi.QLBSNotification;
import com.tencent.lbsapi.QLBSService;

public class LocationManager implements QLBSNotification,IManager{

	private static final String TAG="LocationManager";
	
	private Context mContext;
	
	private String deviceIMEI;
	
	private QLBSService lbsEngine;
	
	private byte[] mLocation;
	
	private Looper mLooper;
	
	public LocationManager(Context context){
		
		mContext=context;
		
		deviceIMEI=PhoneInfo.getIMEI(mContext);
		
		Logger.d(TAG, "[LocationManager] imei="+deviceIMEI);
	}
	
	public void onLocationNotification(int result) {

		Logger.d(TAG, "[onLocationNotification] result="+result);
		
		if (result == 1) {
			
			synchronized (this) {
				
				// The null check covers a callback that arrives after stopLocation has released
				// and cleared the engine.
				if(lbsEngine!=null)mLocation = lbsEngine.getDeviceData();
			}
		}
	}

	public void onResponseError(int requestId, int errCode, String errInfo) {	
	
	}
	
	private void initLbs(){
		
		lbsEngine = new QLBSService(mContext, this, 
				mContext.getString(R.string.lbs_user), 
				mContext.getString(R.string.lbs_pwd), 
				AppInfo.appFormatVersion());
		
	}
	
	public byte[] startLocation(){
		
		String logTag="[startLocation]";
		
		synchronized (this) {
			
			if(lbsEngine==null)initLbs();
			
			lbsEngine.setGpsEnabled(true);
			
			Thread action=new Thread(){
				
				@Override
				public void run() {
					
					Looper.prepare();
					
					// Only the newest location thread keeps looping; the one before it ends.
					synchronized (LocationManager.this) {
						if(mLooper!=null)mLooper.quit();
						mLooper=Looper.myLooper();
					}
					
					try {
						
						lbsEngine.startLocation();
					} catch (Exception e) {
						
						Logger.w(TAG, logTag+" exception="+e.getMessage());
					}
					
					// Blocks this thread until a later startLocation or stopLocation quits its
					// looper.
					Looper.loop();
				}
			};
			
			action.start();
			
			// Returns the data stored by an earlier notification, not by this start, so the first
			// call gets null.
			return mLocation;
		}
	}
	
	public void stopLocation(){
		
		synchronized (this) {
			
			if(lbsEngine!=null){
				
				lbsEngine.stopLocation();
				lbsEngine.release();
				// Clearing the field makes the next startLocation build a fresh engine through
				// initLbs.
				lbsEngine=null;
			}
			
			if(mLooper!=null){
				
				mLooper.quit();
				mLooper=null;
			}
		}
	}
	
	public byte managerId() {
		
		return 3;
	}

}
