package com.welvaRen.api;

import java.util.HashMap;

/**
 * Callback fired when the floating login tip is pressed; it receives a map argument.
 */
public interface ILoginTipsServiceCallBack {
	
	//--------------------------- 悬浮登录按钮接口返回 ---------------------------//
	
	
	/*  
	 * 
	 * 悬浮按钮被触发
	 * 
	 * */
	void LoginTipPressed(HashMap<String, Object> errorInfo);	//被触发
}
