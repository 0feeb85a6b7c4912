/*
 * Holds one home-page record for the current user: GetHomePageInfo reloads it from that user's
 * file whenever the user changes, or creates an empty one, and SaveHomePageInfo writes it back.
 */
package com.welvaRen.common;

import com.welvaRen.AppleJuice;

public class AJCacheManager {

	static AJHomePageInfo sInstance = null;
	
	public static AJHomePageInfo GetHomePageInfo(){
		if(sInstance != null && sInstance.m_Uin == AppleJuice.GetInstance().m_Uin)
			return sInstance;
		// This name matches AJHomePageInfo.GetSavedName, so Save writes the same file that is
		// loaded here.
		String savedName = "HomePageInfo_"+Long.toString(AppleJuice.GetInstance().m_Uin)+".xml";
		sInstance = (AJHomePageInfo)AJHomePageInfo.Load(savedName);
		if(sInstance == null){
			sInstance = new AJHomePageInfo();
			sInstance.m_Uin = AppleJuice.GetInstance().m_Uin;
		}
		return sInstance;
	}
	
	public static boolean SaveHomePageInfo(){
		boolean ret = false;
		if(sInstance != null){
			try {
				ret = sInstance.Save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
}
