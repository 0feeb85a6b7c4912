/*
 * Success and failure callbacks for reporting an honor, each given a map.
 */
package com.welvaRen.api;

import java.util.HashMap;

public interface IHonorServiceCallBack {
	void ReportHonorSuccess(HashMap<String, Object> info);
	void ReportHonorFailed(HashMap<String, Object> errorInfo);
}
