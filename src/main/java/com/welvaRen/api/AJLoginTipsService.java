/*
 * Holds one login-tips callback in a static field; SetDelegate replaces it and GetDelegate returns
 * it, possibly null.
 */
package com.welvaRen.api;

/**
 * AJLoginTipsService
 * 
 * 登录提示服务，保存登录提示回调
 * <p/>Open Api
 * 
 */
public class AJLoginTipsService {

	private static ILoginTipsServiceCallBack m_delegate;
	public static void SetDelegate(ILoginTipsServiceCallBack delegate) {
		m_delegate = delegate;
	}
	
	public static ILoginTipsServiceCallBack GetDelegate() {
		return m_delegate;
	}
}
