/*
 * Two user info requests, each packing one struct and sending it through the AJTconndService
 * singleton, 1212 for identities and 1108 for continuous login days, and returning the request id
 * SendCrsMsg gives back.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIGamePlusGetUserIdentityReq;
import com.welvaRen.network.protocol.TIgamePlusGetContLoginReq;

public class AJUserInfoRequest {
	
	public static int RequestQueryUserIdentities(String query, IRequestCallBack cb) {
		TIGamePlusGetUserIdentityReq tIGamePlusGetUserIdentityReq = new TIGamePlusGetUserIdentityReq();
		// The query string is sent as szTypes without any checks here.
		tIGamePlusGetUserIdentityReq.szTypes = query;
		byte[] buffer = tIGamePlusGetUserIdentityReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1212, buffer, cb);
		return requestID;
	}
	
	public static int RequestUserContinuousLoginDays(long dwUin, IRequestCallBack cb) {
		TIgamePlusGetContLoginReq tIgamePlusGetContLoginReq = new TIgamePlusGetContLoginReq();
		tIgamePlusGetContLoginReq.dwUin = dwUin;
		byte[] buffer = tIgamePlusGetContLoginReq.Pack();

		return AJTconndService.GetInstance().SendCrsMsg(1108, buffer, cb);
	}
	
}
