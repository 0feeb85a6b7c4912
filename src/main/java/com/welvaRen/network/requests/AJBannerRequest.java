/*
 * Packs an ad request for the caller's location dwLoc and wraps it with packageData(1, 30001,
 * ...). Each call sends it on a new AJAdService built just for that call, not on a shared
 * instance, and returns nothing, so the outcome reaches the caller only through cb.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJAdService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TCSADPkg;
import com.welvaRen.network.protocol.TCSADReq;

public class AJBannerRequest {

	public static void RequestADOrderInfo(long dwUin, long dwGameID,
			long dwAreaID, long dwLoc, IRequestCallBack cb) {

		TCSADReq tCSADTcsInfo = new TCSADReq();

		tCSADTcsInfo.dwUin = dwUin;

		tCSADTcsInfo.dwGameID = dwGameID;

		tCSADTcsInfo.dwAreaID = dwAreaID;

		tCSADTcsInfo.dwLoc = dwLoc;

		byte[] contentBuffer = tCSADTcsInfo.Pack();

		AJAdService adService = new AJAdService();

		TCSADPkg tCSADPkg = adService.packageData(1, 30001, contentBuffer);

		adService.SendCrsMsg(tCSADPkg, cb);
	}

}
