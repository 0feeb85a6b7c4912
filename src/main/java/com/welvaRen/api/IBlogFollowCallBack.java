/*
 * Callback that receives the follow status as a map after a follow request.
 */
package com.welvaRen.api;

import java.util.HashMap;

public interface IBlogFollowCallBack {
	
	//--------------------------- 关注接口返回 ---------------------------//
	
	/*  
	 * 
	 * 关注结果回调
	 * 
	 * */
	void BlogFollowStatus(HashMap<String, Object> followStatus);
	
	//--------------------------- 关注接口返回 ---------------------------//
}
