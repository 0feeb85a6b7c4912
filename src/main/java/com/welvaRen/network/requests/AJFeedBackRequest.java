/*
 * Builds two feedback requests and sends each through the AJTconndService singleton. One carries
 * only a game ID (1924); the other carries type, subtype, text and a picture URL (1926). Each
 * returns the int from SendCrsMsg.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetFeedbackTypeReq;
import com.welvaRen.network.protocol.TIgamePlusSendFeedbackReq;

public class AJFeedBackRequest {

	public static int RequestFeedBackType(long dwGameId, IRequestCallBack cb) {

		TIgamePlusGetFeedbackTypeReq tIgamePlusGetFeedbackTypeReq = new TIgamePlusGetFeedbackTypeReq();

		tIgamePlusGetFeedbackTypeReq.dwGameID = dwGameId;

		byte[] buffer = tIgamePlusGetFeedbackTypeReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1924, buffer,
				cb);

		return requestID;
	}

	/**
	 * info and picUrl are copied without checks, so a null string reaches Pack as null and Pack
	 * decides how it is encoded.
	 */
	public static int RequestFeedBack(long type, long subType, String info,
			String picUrl, IRequestCallBack cb) {

		TIgamePlusSendFeedbackReq tIgamePlusSendFeedbackReq = new TIgamePlusSendFeedbackReq();

		tIgamePlusSendFeedbackReq.dwType = type;

		tIgamePlusSendFeedbackReq.dwSubType = subType;

		tIgamePlusSendFeedbackReq.szInfo = info;

		tIgamePlusSendFeedbackReq.szPicUrl = picUrl;

		byte[] buffer = tIgamePlusSendFeedbackReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1926, buffer,
				cb);

		return requestID;
	}

}
