/*
 * Paired success and failure callbacks, each given a map, for score reporting and rank fetching.
 */
package com.welvaRen.api;

import java.util.HashMap;

public interface IRankServiceCallBack {
	void ReportScoreSuccess(HashMap<String, Object> info);
	void ReportScoreFailed(HashMap<String, Object> errorInfo);
	void GetRankSuccess(HashMap<String, Object> info);
	void GetRankFailed(HashMap<String, Object> errorInfo);
}
