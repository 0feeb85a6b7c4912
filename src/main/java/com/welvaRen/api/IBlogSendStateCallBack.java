/*
 * Callback that receives the send state as a map after a post is published.
 */
package com.welvaRen.api;

import java.util.HashMap;

public interface IBlogSendStateCallBack {
	
	//--------------------------- 接口返回 ---------------------------//
	
	/*  
	 * 
	 * 发布微博结果回调
	 * 
	 * */
	void blogSendState(HashMap<String, Object> stateInfo);
	
	//--------------------------- 接口返回 ---------------------------//
	
}
