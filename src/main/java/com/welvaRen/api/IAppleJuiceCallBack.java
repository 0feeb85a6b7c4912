/*
 * Callbacks for the activity appearing and disappearing, for exceptions carrying an error map, and
 * for logout.
 */
package com.welvaRen.api;

import java.util.HashMap;

//回调接口
public interface IAppleJuiceCallBack {
	
	void AppleJuiceActivityWillAppear();
	void AppleJuiceActivityWillDisappear();
	void AppleJuiceException(HashMap<String, Object> errorInfo);
	void AppleJuiceLogout();
}
