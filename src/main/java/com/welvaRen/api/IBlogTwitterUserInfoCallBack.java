/*
 * Callback that receives the Twitter user info as a map when it is fetched.
 */
package com.welvaRen.api;

import java.util.HashMap;

public interface IBlogTwitterUserInfoCallBack {
	
	//--------------------------- 接口返回 ---------------------------//
	
	/*  
	 * 
	 * 获取Twitter用户信息回调
	 * 
	 * */
	void BlogTwitterUserInfo(HashMap<String, Object> twitterUserInfo);
	//--------------------------- 接口返回 ---------------------------//
	
}
