/*
 * Static helpers around the feedback library's ExceptionUpload: init sets up crash reporting for a
 * guid, enableDebug switches on its debug flags, and submitAbNormal throws on purpose.
 */
package com.garbelix.ledou.engine.statistics;

import android.content.Context;
import android.util.Log;

import com.tencent.feedback.common.Constants;
import com.tencent.feedback.eup.ExceptionUpload;

/**********************************************************

@function
- 兔兔工具对接

**********************************************************/

public class RQDUser {
	private static final String TAG = "helloRDM";
	public static void init(Context context, String guid)
	{
        ExceptionUpload eup = new ExceptionUpload(context, guid);

        // Settings go through static setters, and the instance created above is used only to
        // switch reporting on at the end.
        ExceptionUpload.setDefaultEUP(true);
        ExceptionUpload.setDefaultContract("guid:" + guid);
        ExceptionUpload.setStartAfterQuery(false);
        ExceptionUpload.setEupParams(null, 300);
        ExceptionUpload.setMyUpload(ExceptionUpload.getDefaultUpload(context));
        
        eup.setIsUseEup(true);  
	}
	
	/** 
	 * 将反馈设置为调试模式
	 */
	public static void enableDebug(){
		Constants.IS_DEBUG = true;
		Constants.IS_CORE_DEBUG = true;
		Constants.IS_USETESTSERVER = false;
	}

	// 故意触发空指针异常，用于测试异常上报
	public static void submitAbNormal() {
		Log.d(TAG, "in submitAbNormal");
		Log.d(TAG + 12, "in submitAbNormal 1");
		Log.d("s12", "in submitAbNormal 3");
		Log.d(TAG, "in submitAbNormal 2");

		String s = null;
		
		// charAt on the null reference throws a NullPointerException, which leaves this method for
		// the caller or the thread's handler.
		s.charAt(0);
	}
}
