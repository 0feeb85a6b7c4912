/*
 * Success and failure callbacks for a user-info request, each given a map.
 */
package com.welvaRen.api;

import java.util.HashMap;

public interface IUserInfoServiceCallBack {
	
	void UserInfoServiceSuccess(HashMap<String, Object> info);
	void UserInfoServiceFailure(HashMap<String, Object> errroInfo);
}
