/*
 * Builds app and game queries, packs each one and sends it through the AJTconndService singleton
 * under its own command number (1308, 1306, 1300 or 1408). Each method returns the int that
 * SendCrsMsg gives back. The methods keep no state, so call order does not matter.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetAllAppReq;
import com.welvaRen.network.protocol.TIgamePlusGetAppInfoReq;
import com.welvaRen.network.protocol.TIgamePlusGetCfgReq;
import com.welvaRen.network.protocol.TIgamePlusGetTagReq;

public class AJGameRequest {
	public static int RequestAllGameList(long Uin, int startIndex, int num,
			IRequestCallBack cb) {

		TIgamePlusGetAllAppReq allAppReq = new TIgamePlusGetAllAppReq();

		allAppReq.dwUin = Uin;
		// Main type and sub type are always 0, so callers choose only the UIN and the range from
		// startIndex through num entries.
		allAppReq.iMainType = 0;
		allAppReq.iSubType = 0;
		allAppReq.iStart = startIndex;
		allAppReq.iNum = num;

		byte[] buffer = allAppReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(1308, buffer,
				cb);
		return requestID;
	}

	public static int RequestGameListByTag(long Uin, int startIndex, int num,
			IRequestCallBack cb) {

		TIgamePlusGetTagReq tagReq = new TIgamePlusGetTagReq();

		tagReq.dwUin = Uin;

		// Tag type 3 and sort 1 are always used here; only the UIN and the range come from the
		// caller.
		tagReq.iTagType = 3;

		tagReq.iStart = startIndex;

		tagReq.iNum = num;

		tagReq.iSort = 1;

		byte[] buffer = tagReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1306, buffer,
				cb);

		return requestID;

	}

	public static int RequestAppInfo(long appID, IRequestCallBack cb) {

		TIgamePlusGetAppInfoReq appInfoReq = new TIgamePlusGetAppInfoReq();

		appInfoReq.dwAppId = appID;

		byte[] buffer = appInfoReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1300, buffer,
				cb);

		return requestID;
	}

	/**
	 * iCfgType comes before dwGameId in the parameter list, but both are copied straight into the
	 * request without checks.
	 */
	public static int RequestGameInfo(int iCfgType, long dwGameId,
			IRequestCallBack cb) {

		TIgamePlusGetCfgReq gamePlusGetCfgReq = new TIgamePlusGetCfgReq();

		gamePlusGetCfgReq.dwGameId = dwGameId;

		gamePlusGetCfgReq.iCfgType = iCfgType;

		byte[] buffer = gamePlusGetCfgReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1408, buffer,
				cb);

		return requestID;
	}
}
