/*
 * Fills an app version request or an app list request from the caller's values and packs it to
 * bytes. It wraps the bytes in a TCSMoreAppPkg through the AJAppService singleton and sends that
 * package with cb. Neither method returns a value, so a caller learns of the outcome only through
 * cb.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJAppService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TCSMoreAppGetVerReq;
import com.welvaRen.network.protocol.TCSMoreAppPkg;
import com.welvaRen.network.protocol.TCSMoreAppReq;

public class AJApplicationRequest {

	public static void RequestAppVersion(long dwUin, long dwGameID,
			long dwAreaID, long dwClientVer, IRequestCallBack cb) {

		TCSMoreAppGetVerReq tCSMoreAppReq = new TCSMoreAppGetVerReq();

		tCSMoreAppReq.dwUin = dwUin;

		tCSMoreAppReq.dwGameID = dwGameID;

		tCSMoreAppReq.dwAreaID = dwAreaID;

		tCSMoreAppReq.dwClientVer = dwClientVer;

		byte[] contentBuffer = tCSMoreAppReq.Pack();

		// The packed body goes to packageData together with 2 and 20003. RequestAppList makes the
		// same call with 20001, and that number is the only argument that differs between the two
		// packages.
		TCSMoreAppPkg tCSMoreAppPkg = AJAppService.GetInstance().packageData(
				2, 20003, contentBuffer);

		AJAppService.GetInstance().SendCrsMsg(tCSMoreAppPkg, cb);
	}

	public static void RequestAppList(long dwUin, long dwGameID,
			long dwAreaID, long dwStartIndex, long dwCount, IRequestCallBack cb) {
		TCSMoreAppReq tCSMoreAppReq = new TCSMoreAppReq();

		tCSMoreAppReq.dwUin = dwUin;

		tCSMoreAppReq.dwGameID = dwGameID;

		tCSMoreAppReq.dwAreaID = dwAreaID;

		tCSMoreAppReq.dwStartIndex = dwStartIndex;

		tCSMoreAppReq.dwCount = dwCount;

		byte[] contentBuffer = tCSMoreAppReq.Pack();

		TCSMoreAppPkg tCSMoreAppPkg = AJAppService.GetInstance().packageData(
				2, 20001, contentBuffer);

		AJAppService.GetInstance().SendCrsMsg(tCSMoreAppPkg, cb);
	}

}
