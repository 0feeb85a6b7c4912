/*
 * Message box requests: each method fills one request struct from its arguments, packs it, and
 * sends it through the AJTconndService singleton under its own message number, 1802, 1804, 1806,
 * 1808 or 1810. Each returns the request id that SendCrsMsg gives back, and the methods share no
 * state in this class.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusDelMsgReq;
import com.welvaRen.network.protocol.TIgamePlusEditMsgReq;
import com.welvaRen.network.protocol.TIgamePlusGetMsgBatReq;
import com.welvaRen.network.protocol.TIgamePlusGetMsgReq;
import com.welvaRen.network.protocol.TIgamePlusUnreadNumReq;

public class AJMessageRequest {
	public static int RequestEditMsg(long msgId, int state , IRequestCallBack cb){
		TIgamePlusEditMsgReq editMsgReq = new TIgamePlusEditMsgReq();
		editMsgReq.dwMsgId = msgId;
		editMsgReq.dwState = state;
		byte[] buffer = editMsgReq.Pack();
		
		int requestId = AJTconndService.GetInstance().SendCrsMsg(1802, buffer, cb);
		return requestId;
	}

	public static int RequestGetMsg(long msgId ,IRequestCallBack cb) {
		TIgamePlusGetMsgReq getMsgReq = new TIgamePlusGetMsgReq();
		getMsgReq.dwMsgId  = msgId;
		byte[] buffer = getMsgReq.Pack();
		int requestId = AJTconndService.GetInstance().SendCrsMsg(1806, buffer, cb);
		return requestId;
		
	}
    
 	/**
 	 * Fields are copied one to one; the range, query type, count, box, game version and state are
 	 * sent as given, with no checks here.
 	 */
 	public static int RequestGetMsgBat(long startMsgId, long endMsgId, int type, int count, int msgBox, String gameVer,int state, IRequestCallBack cb){
		TIgamePlusGetMsgBatReq getMsgBatReq = new TIgamePlusGetMsgBatReq();
		getMsgBatReq.dwStartMsgID = startMsgId;
		getMsgBatReq.dwEndMsgID = endMsgId;
		getMsgBatReq.dwQueryType = type;
		getMsgBatReq.dwNum = count;
		getMsgBatReq.dwMsgBox = msgBox;
		getMsgBatReq.szGameVer = gameVer;
		getMsgBatReq.dwState = state;
		byte[] buffer = getMsgBatReq.Pack();
		int requestId = AJTconndService.GetInstance().SendCrsMsg(1804, buffer, cb);
		return requestId;
	}
	
	public static int RequestDelMsg(long[] msgIdArray, IRequestCallBack cb){
		TIgamePlusDelMsgReq delMsgReq = new TIgamePlusDelMsgReq();
		// The caller's array is stored in the struct by reference and then packed.
		delMsgReq.msgIdArray = msgIdArray;
		byte[] buffer = delMsgReq.Pack();
		int requestId = AJTconndService.GetInstance().SendCrsMsg(1808, buffer, cb);
		return requestId;
	}
	
	public static int RequestUnreadMsg(IRequestCallBack cb){
		TIgamePlusUnreadNumReq unreadNumReq = new TIgamePlusUnreadNumReq();
		// The request carries no user id from the caller; dwUin is always sent as 0.
		unreadNumReq.dwUin = 0;
		byte[] buffer = unreadNumReq.Pack();
		int requestId = AJTconndService.GetInstance().SendCrsMsg(1810, buffer, cb);
		return requestId;
	}
	
}
