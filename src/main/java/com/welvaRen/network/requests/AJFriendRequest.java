/*
 * Builds friend, profile and game-link requests. Each fills a nested TIGamePlusUserReq, where one
 * is used, with the caller's UIN, packs the request and sends it through the AJTconndService
 * singleton under its own command number. Each method returns the int that SendCrsMsg gives back.
 * The one piece of shared state is s_friendsTypes, which RequestFriendList reads to decide which
 * terminal codes go into termArray.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIGamePlusGetBatchUserReq;
import com.welvaRen.network.protocol.TIGamePlusGetGameFriendReq;
import com.welvaRen.network.protocol.TIGamePlusGetGameLinksReq;
import com.welvaRen.network.protocol.TIGamePlusGetGroupMemberReq;
import com.welvaRen.network.protocol.TIGamePlusUserReq;
import com.welvaRen.network.protocol.TIgamePlusCheckGameReq;
import com.welvaRen.network.protocol.TIgamePlusGetHRFReq;
import com.welvaRen.network.protocol.TIgamePlusGetProfileReq;

public class AJFriendRequest {

	/**
	 * These are bit flags, one per terminal kind, meant to be OR-ed into s_friendsTypes.
	 * RequestFriendList turns each set bit into codes 1 to 5, in the order of these constants.
	 */
	private static final int IPHONE_FRIENDS = 0x0001; // 1 << 0
	private static final int IPAD_FRIENDS = 0x0002; // 1 << 1
	private static final int ANDROID_FRIENDS = 0x0004; // 1 << 2
	private static final int WP7_FRIENDS = 0x0008; // 1 << 3
	private static final int ITOUCH_FRIENDS = 0x0010; // 1 << 4
	
	/**
	 * -1 has every bit set, so it is tested before the single flags and is sent as the lone code
	 * -1 rather than as codes 1 to 5.
	 */
	private static final int ALL_FRIENDS = (-1);

	/**
	 * This class starts the value at ANDROID_FRIENDS and never assigns it again, so each friend
	 * list built here carries termArray {3, 0, 0, ...}.
	 */
	private static int s_friendsTypes = ANDROID_FRIENDS;

	public static int RequestUserProfile(long Uin, IRequestCallBack cb) {

		TIgamePlusGetProfileReq stGetProfileReq = new TIgamePlusGetProfileReq();

		stGetProfileReq.stUserReq = new TIGamePlusUserReq();

		stGetProfileReq.stUserReq.szSvrIp = "";

		stGetProfileReq.stUserReq.szSessKey = "";

		stGetProfileReq.stUserReq.iKeytype = 0;

		stGetProfileReq.stUserReq.dwUin = Uin;

		// The profile request uses -1, the same value that RequestFriendList writes into termArray
		// for ALL_FRIENDS.
		stGetProfileReq.iTermtype = -1;

		byte[] buffer = stGetProfileReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1100, buffer,
				cb);

		return requestID;
	}

	public static int RequestFriendList(long Uin, int startIndex,
			int appID, int tag, IRequestCallBack cb) {

		TIGamePlusGetGameLinksReq stGetGameLinksReq = new TIGamePlusGetGameLinksReq();

		stGetGameLinksReq.iLinksType = 1;

		stGetGameLinksReq.iStart = startIndex;

		// The count per request is always 10; callers choose only startIndex.
		stGetGameLinksReq.iNum = 10;

		stGetGameLinksReq.iGameId = appID;
		
		stGetGameLinksReq.iTag = tag;

		// terminal types to query, terminated by 0
		stGetGameLinksReq.termArray = new int[10];
		// Ten slots hold at most five codes plus the end marker, so the index cannot overflow. For
		// example, IPHONE_FRIENDS | ANDROID_FRIENDS = 5 gives {1, 3, 0, ...}, and numTerms ends at
		// 3. The ALL_FRIENDS branch writes only slot 0; the other slots keep Java's default of 0.
		if (s_friendsTypes == ALL_FRIENDS) {
			stGetGameLinksReq.termArray[0] = -1;
		} else {
			int numTerms = 0;
			if ((s_friendsTypes & IPHONE_FRIENDS) != 0) {
				stGetGameLinksReq.termArray[numTerms++] = 1;
			}
			if ((s_friendsTypes & IPAD_FRIENDS) != 0) {
				stGetGameLinksReq.termArray[numTerms++] = 2;
			}
			if ((s_friendsTypes & ANDROID_FRIENDS) != 0) {
				stGetGameLinksReq.termArray[numTerms++] = 3;
			}
			if ((s_friendsTypes & WP7_FRIENDS) != 0) {
				stGetGameLinksReq.termArray[numTerms++] = 4;
			}
			if ((s_friendsTypes & ITOUCH_FRIENDS) != 0) {
				stGetGameLinksReq.termArray[numTerms++] = 5;
			}
			// With all five flags set, this marker lands in slot 5 and slots 6 to 9 stay 0.
			stGetGameLinksReq.termArray[numTerms++] = 0;
		}

		stGetGameLinksReq.stUserReq = new TIGamePlusUserReq();

		stGetGameLinksReq.stUserReq.szSvrIp = "";

		stGetGameLinksReq.stUserReq.szSessKey = "";

		stGetGameLinksReq.stUserReq.dwUin = Uin;

		stGetGameLinksReq.stUserReq.iKeytype = 0;

		byte[] buffer = stGetGameLinksReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1204, buffer,
				cb);

		return requestID;
	}

	public static int RequestHonorRankFriends(long Uin, long appID,
			IRequestCallBack cb) {

		TIgamePlusGetHRFReq stGetHRFReq = new TIgamePlusGetHRFReq();

		stGetHRFReq.stUserReq = new TIGamePlusUserReq();

		stGetHRFReq.stUserReq.dwUin = Uin;

		stGetHRFReq.stUserReq.szSvrIp = "";

		stGetHRFReq.stUserReq.szSessKey = "";

		stGetHRFReq.stUserReq.iKeytype = 0;

		stGetHRFReq.dwGameId = appID;

		byte[] buffer = stGetHRFReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1400, buffer,
				cb);

		return requestID;
	}

	/**
	 * Copies exactly the first numUsers entries of UinList into a new array. Entries past numUsers
	 * are dropped. A UinList shorter than numUsers throws ArrayIndexOutOfBoundsException, and a
	 * negative numUsers throws NegativeArraySizeException before anything is sent.
	 */
	public static int RequestBatchUser(long Uin, int numUsers,
			long[] UinList, IRequestCallBack cb) {

		TIGamePlusGetBatchUserReq stGetBatchUserReq = new TIGamePlusGetBatchUserReq();

		stGetBatchUserReq.stUserReq = new TIGamePlusUserReq();

		stGetBatchUserReq.stUserReq.szSvrIp = "";

		stGetBatchUserReq.stUserReq.szSessKey = "";

		stGetBatchUserReq.stUserReq.iKeytype = 0;

		stGetBatchUserReq.stUserReq.dwUin = Uin;

		stGetBatchUserReq.stUserReq.iKeytype = 0;

		stGetBatchUserReq.iUserNum = numUsers;

		stGetBatchUserReq.uinArray = new long[numUsers];
		for (int i = 0; i < stGetBatchUserReq.iUserNum; i++) {
			stGetBatchUserReq.uinArray[i] = UinList[i];
		}

		byte[] buffer = stGetBatchUserReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1208, buffer,
				cb);

		return requestID;
	}

	public static int RequestGameFriends(long Uin, int appID,
			IRequestCallBack cb) {

		TIGamePlusGetGameFriendReq stGetGameFriendReq = new TIGamePlusGetGameFriendReq();

		stGetGameFriendReq.stUserReq = new TIGamePlusUserReq();

		stGetGameFriendReq.stUserReq.szSvrIp = "";

		stGetGameFriendReq.stUserReq.szSessKey = "";

		stGetGameFriendReq.stUserReq.iKeytype = 0;

		stGetGameFriendReq.stUserReq.dwUin = Uin;

		stGetGameFriendReq.iGameId = appID;

		stGetGameFriendReq.iLinksType = 1;

		byte[] buffer = stGetGameFriendReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1210, buffer,
				cb);

		return requestID;
	}

	/**
	 * The parameter order is gameId and then uin, the reverse of the other methods in this class,
	 * so callers must not swap them.
	 */
	public static int RequestHasPlayGame(long gameId, long uin,
			IRequestCallBack cb) {

		TIgamePlusCheckGameReq checkGameReq = new TIgamePlusCheckGameReq();

		checkGameReq.dwGameId = gameId;

		checkGameReq.dwUin = uin;

		byte[] buffer = checkGameReq.Pack();

		int requestId = AJTconndService.GetInstance().SendCrsMsg(1324, buffer,
				cb);

		return requestId;
	}

	/**
	 * This is the only request here without a user block; it carries just the two version numbers,
	 * sent as given.
	 */
	public static int RequestGroupMember(int groupVersion, int friendVersion,
			IRequestCallBack cb) {

		TIGamePlusGetGroupMemberReq getGroupMemberReq = new TIGamePlusGetGroupMemberReq();

		getGroupMemberReq.iVersionGroup = groupVersion;

		getGroupMemberReq.iVersionFriend = friendVersion;

		byte[] buffer = getGroupMemberReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1214, buffer,
				cb);

		return requestID;
	}

}
