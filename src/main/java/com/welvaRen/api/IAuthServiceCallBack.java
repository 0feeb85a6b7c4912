/*
 * Authentication callbacks for failure, verify-code image bytes, code refresh, success, signature
 * exchange, cancellation and a required login.
 */
package com.welvaRen.api;

import java.util.HashMap;

public interface IAuthServiceCallBack {
	void AuthServiceFailed(HashMap<String, Object> errorInfo);
	void AuthServiceVerifyCode(byte[] buffer);
	void RefreshVerifyCodeResult(HashMap<String, Object> info);
	/**
	 * The uid is passed on its own, apart from the userInfo map.
	 */
	void AuthServiceSuccess(long uid, HashMap<String, Object> userInfo);
	void ExchangeSigSuccess(HashMap<String, Object> userInfo);
	void ExchangeSigFailed(HashMap<String, Object> errorInfo);
	void AuthServiceCancelled();
	void AuthServiceNeedLogin();
}
