package com.welvaRen.api;

import java.util.HashMap;

/**
 * The info map holds key_type, key_ret, key_msg and key_url. A key_ret of 0 means success.
 */
public interface IInviteServiceCallBack {

	//--------------------------- 邀请接口返回 ---------------------------//
	
	/*  
	 * 
	 * 邀请接口返回成功
	 * 
	 * */
	
	//参数：info 字典 key_type:http函数的接口名 key_ret:返回的error code 0:成功 
	// key_msg:返回说明
	// key_url:open url
	void InviteServiceSuccess(HashMap<String, Object> info);
	
	//--------------------------- 邀请接口返回 ---------------------------//
}
