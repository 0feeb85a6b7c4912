// Stand-in for the location SDK (com.tencent.lbsapi): the callback that QLBSService reports to
// (implemented by LocationManager).
package com.tencent.lbsapi;

public interface QLBSNotification {
	/** 1: a location is ready in QLBSService.getDeviceData(). */
	void onLocationNotification(int result);

	void onResponseError(int requestId, int errCode, String errInfo);
}
