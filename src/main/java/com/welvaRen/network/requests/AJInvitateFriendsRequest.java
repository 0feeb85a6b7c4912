/*
 * Builds friend-related requests, packs each into bytes with the struct's Pack method, and hands
 * the bytes to the shared AJTconndService instance with a message number: 1106 for tips and
 * invitations, 1204 for the friend list. Each method returns the id that SendCrsMsg gives back and
 * passes the callback on unchanged. The friend list request also reads the terminal-type bitmask
 * kept in s_friendsTypes.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIGamePlusGetGameLinksReq;
import com.welvaRen.network.protocol.TIGamePlusUserReq;
import com.welvaRen.network.protocol.TIgamePlusSendTipsReq;

public class AJInvitateFriendsRequest {
	private static final int ALL_FRIENDS = -1;
	private static final int IPHONE_FRIENDS = 0x01;
	private static final int IPAD_FRIENDS = 0x02;
	private static final int ANDROID_FRIENDS = 0x04;
	private static final int WP7_FRIENDS = 0x08;
	private static final int ITOUCH_FRIENDS = 0x10;
	/**
	 * Bitmask of the terminal flags above; it is private and only read in this class, so every
	 * friend list request uses this starting value.
	 */
	private static int s_friendsTypes = ANDROID_FRIENDS;

	
	public static int DoRequestsForTips(IRequestCallBack cb) {
		TIgamePlusSendTipsReq tp = new TIgamePlusSendTipsReq();
		tp.dwTipsId = 38524;
		// Sends no users and no parameters, unlike DoRequestsForInvitateFriends, which uses the
		// same tips id and message number.
		tp.iUserNum = 0;
		tp.iParaNum = 0;
		byte[] buffer = tp.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1106, buffer, cb);
		return requestID;
	}
	
	public static int DoRequestsForInvitateFriends(int iUserNum, int iParaNum, long[] uinArray, IRequestCallBack cb) {
		TIgamePlusSendTipsReq tp = new TIgamePlusSendTipsReq();
		tp.dwTipsId = 38524;
		// The counts come from the caller and are not derived from uinArray.length.
		tp.iUserNum = iUserNum;
		tp.iParaNum = iParaNum;
		tp.uinArray = uinArray;
		byte[] buffer = tp.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1106, buffer, cb);
		return requestID;
	}
	
	public static int DoRequestsForFriends(long Uin, int startIndex, int reqNum, int appID, int tag ,IRequestCallBack cb) {
		TIGamePlusGetGameLinksReq stGetGameLinksReq = new TIGamePlusGetGameLinksReq();
		stGetGameLinksReq.iLinksType = 1;
		stGetGameLinksReq.iStart = startIndex;
		stGetGameLinksReq.iNum = reqNum;
		stGetGameLinksReq.iGameId = appID;
		stGetGameLinksReq.iTag = tag;

		// Terminal type codes sent to the server, terminated by 0
		stGetGameLinksReq.termArray = new int[10];
		// -1 has every bit set, so it must be tested before the mask checks, which would otherwise
		// all pass; it is sent as a single -1 entry.
		if (s_friendsTypes == ALL_FRIENDS) {
			stGetGameLinksReq.termArray[0] = -1;
		} else {
			int numTerms = 0;
			if ((s_friendsTypes & IPHONE_FRIENDS) != 0) {
				stGetGameLinksReq.termArray[numTerms] = 1;
				numTerms++;
			}
			if ((s_friendsTypes & IPAD_FRIENDS) != 0) {
				stGetGameLinksReq.termArray[numTerms] = 2;
				numTerms++;
			}
			if ((s_friendsTypes & ANDROID_FRIENDS) != 0) {
				stGetGameLinksReq.termArray[numTerms] = 3;
				numTerms++;
			}
			if ((s_friendsTypes & WP7_FRIENDS) != 0) {
				stGetGameLinksReq.termArray[numTerms] = 4;
				numTerms++;
			}
			if ((s_friendsTypes & ITOUCH_FRIENDS) != 0) {
				stGetGameLinksReq.termArray[numTerms] = 5;
				numTerms++;
			}
			// Example: with only the Android flag set, only the third test passes, giving {3, 0,
			// ...}; all five codes plus this 0 still fit in the ten slots.
			stGetGameLinksReq.termArray[numTerms] = 0x0;
		}
		stGetGameLinksReq.stUserReq = new TIGamePlusUserReq();
		stGetGameLinksReq.stUserReq.szSvrIp = "";
		stGetGameLinksReq.stUserReq.szSessKey = "";
		stGetGameLinksReq.stUserReq.dwUin = Uin;
		stGetGameLinksReq.stUserReq.iKeytype = 0;

		byte[] buffer = stGetGameLinksReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1204, buffer, cb);
		return requestID;
	}
}
