/*
 * Callback that receives a result map from a more-app version request.
 */
package com.welvaRen.api;

import java.util.HashMap;

public interface IApplicationCallBack {
	
	void GetMoreAppVersion(HashMap<String, Object> result);
}
