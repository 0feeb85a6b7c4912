/*
 * Each static method copies its arguments into one TIgamePlus request object and packs it to
 * bytes. It sends the bytes through the AJTconndService singleton under a command number of its
 * own, an even value from 1600 to 1612, and returns the int that SendCrsMsg gives back. The
 * methods keep no state between calls, so they can be called in any order. cb is handed to
 * SendCrsMsg along with the bytes.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusAddTwitterAtteReq;
import com.welvaRen.network.protocol.TIgamePlusGetFollowStatusReq;
import com.welvaRen.network.protocol.TIgamePlusGetTwitFriendReq;
import com.welvaRen.network.protocol.TIgamePlusGetTwitterInfoReq;
import com.welvaRen.network.protocol.TIgamePlusGetTwitterStatusReq;
import com.welvaRen.network.protocol.TIgamePlusSendTwitterReq;
import com.welvaRen.network.protocol.TIgamePlusUploadPicReq;

public class AJBlogRequest {

	public static int RequestTwitterStatusReq(long dwUin, IRequestCallBack cb) {
		TIgamePlusGetTwitterStatusReq tIgamePlusGetTwitterStatusReq = new TIgamePlusGetTwitterStatusReq();

		tIgamePlusGetTwitterStatusReq.dwUin = dwUin;

		byte[] buffer = tIgamePlusGetTwitterStatusReq.Pack();
		// SendCrsMsg pairs command 1600 with the packed bytes and cb. Its int result is passed
		// back unchanged, as in every method in this class.
		int requestID = AJTconndService.GetInstance().SendCrsMsg(1600, buffer,
				cb);

		return requestID;
	}

	/**
	 * All the size, sequence and buffer values are copied in unchecked. Nothing here compares
	 * dwCurSize with szBuf.length or dwFtSeq with totalFraction, so these only agree when the
	 * caller makes them agree.
	 */
	public static int TIgamePlusUploadPicRes(int dwPicTotalSize,
			int totalFraction, String szTsfuuid, long dwFtSeq, long dwCurSize,
			byte[] szBuf, int type, IRequestCallBack cb) {

		TIgamePlusUploadPicReq tIgamePlusUploadPicReq = new TIgamePlusUploadPicReq();

		tIgamePlusUploadPicReq.dwPicTotalSize = dwPicTotalSize;

		tIgamePlusUploadPicReq.dwTotalFraction = totalFraction;

		tIgamePlusUploadPicReq.szTsfuuid = szTsfuuid;

		tIgamePlusUploadPicReq.dwFtSeq = dwFtSeq;

		tIgamePlusUploadPicReq.dwCurSize = dwCurSize;

		tIgamePlusUploadPicReq.szBuf = szBuf;

		// The type parameter is stored in the dwPurpose field. totalFraction likewise lands in
		// dwTotalFraction.
		tIgamePlusUploadPicReq.dwPurpose = type;

		byte[] buffer = tIgamePlusUploadPicReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(1606, buffer,
				cb);

		return requestID;
	}

	public static int TIgamePlusSendTwitterReq(int iContype, int iFrom,
			String szContent, String szUrl, IRequestCallBack cb) {

		TIgamePlusSendTwitterReq tIgamePlusSendTwitterReq = new TIgamePlusSendTwitterReq();

		tIgamePlusSendTwitterReq.iContype = iContype;

		tIgamePlusSendTwitterReq.iFrom = iFrom;

		tIgamePlusSendTwitterReq.szContent = szContent;

		tIgamePlusSendTwitterReq.szUrl = szUrl;

		byte[] buffer = tIgamePlusSendTwitterReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(1602, buffer,
				cb);

		return requestID;
	}

	/**
	 * iUinNum is sent exactly as given rather than taken from UinArray.length. Unlike
	 * RequestReportHonor, nothing here makes the count match the array.
	 */
	public static int TIgamePlusAddTwitterAtteReq(int iUinNum,
			long[] UinArray, IRequestCallBack cb) {

		TIgamePlusAddTwitterAtteReq tIgamePlusAddTwitterAtteReq = new TIgamePlusAddTwitterAtteReq();
		tIgamePlusAddTwitterAtteReq.iUinNum = iUinNum;

		tIgamePlusAddTwitterAtteReq.uinArray = UinArray;

		byte[] buffer = tIgamePlusAddTwitterAtteReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(1604, buffer,
				cb);

		return requestID;
	}

	/**
	 * Only the array is set on this request, with no separate count field, and it is stored by
	 * reference before Pack runs.
	 */
	public static int TIgamePlusGetFollowStatusReq(long[] UinArray,
			IRequestCallBack cb) {
		TIgamePlusGetFollowStatusReq tIgamePlusGetFollowStatusReq = new TIgamePlusGetFollowStatusReq();

		tIgamePlusGetFollowStatusReq.uinArray = UinArray;

		byte[] buffer = tIgamePlusGetFollowStatusReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(1610, buffer,
				cb);

		return requestID;
	}

	/**
	 * type, start and num go into iType, iStart and iNum unchanged. The range is chosen entirely
	 * by the caller.
	 */
	public static int TIgamePlusGetTwitFriendReq(int type, int start, int num,
			IRequestCallBack cb) {
		TIgamePlusGetTwitFriendReq tIgamePlusGetTwitFriendReq = new TIgamePlusGetTwitFriendReq();

		tIgamePlusGetTwitFriendReq.iType = type;

		tIgamePlusGetTwitFriendReq.iStart = start;

		tIgamePlusGetTwitFriendReq.iNum = num;

		byte[] buffer = tIgamePlusGetTwitFriendReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(1608, buffer,
				cb);

		return requestID;
	}

	/**
	 * Same shape as the follow-status request: only the UIN array is set, sent under 1612 instead
	 * of 1610.
	 */
	public static int TIgamePlusGetTwitInfo(long[] uinArray, IRequestCallBack cb) {
		TIgamePlusGetTwitterInfoReq tIgamePlusGetTwitterInfoReq = new TIgamePlusGetTwitterInfoReq();
		tIgamePlusGetTwitterInfoReq.uinArray = uinArray;

		byte[] buffer = tIgamePlusGetTwitterInfoReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(1612, buffer,
				cb);

		return requestID;
	}
}
