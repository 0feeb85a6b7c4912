/*
 * Reports honor events (1404) or fetches them for a user and game (1402). Both go through the
 * AJTconndService singleton, and each returns the int from SendCrsMsg.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusAddHonorEventReq;
import com.welvaRen.network.protocol.TIgamePlusGetHonorEventReq;

public class AJHonorRequest {

	public static int RequestReportHonor(long[] honorIDs, long extraData,
			IRequestCallBack cb) {

		TIgamePlusAddHonorEventReq stAddHonorEventReq = new TIgamePlusAddHonorEventReq();

		// The count is taken from the array itself, so iNum always matches eventIdArray. A null
		// honorIDs throws NullPointerException here, before anything is packed or sent.
		stAddHonorEventReq.iNum = honorIDs.length;

		stAddHonorEventReq.eventIdArray = honorIDs;

		byte[] buffer = stAddHonorEventReq.Pack();
		// extraData goes through the four-argument SendCrsMsg overload; no other request here
		// passes a value this way.
		int requestID = AJTconndService.GetInstance().SendCrsMsg(1404, buffer,
				cb, extraData);

		return requestID;
	}

	public static int RequestHonorEvent(long Uin, long appID,
			IRequestCallBack cb) {

		TIgamePlusGetHonorEventReq stGetHonorEventReq = new TIgamePlusGetHonorEventReq();

		stGetHonorEventReq.dwUin = Uin;
		stGetHonorEventReq.dwGameId = appID;
		byte[] buffer = stGetHonorEventReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1402, buffer,
				cb);
		return requestID;
	}

}
