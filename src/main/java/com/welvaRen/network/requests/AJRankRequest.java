/*
 * Rank requests built on one pattern: fill a struct, pack it, send it through the AJTconndService
 * singleton and return the id SendCrsMsg gives back. Two of them, score reporting and the rank
 * fetch, use the SendCrsMsg overload that also takes an extraData value, while the rest use the
 * plain form. Most methods pick a rank list by game id and rank id.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetFriendRankReq;
import com.welvaRen.network.protocol.TIgamePlusGetRankCfgReq;
import com.welvaRen.network.protocol.TIgamePlusGetRankReq;
import com.welvaRen.network.protocol.TIgamePlusGetTopTotalRankReq;
import com.welvaRen.network.protocol.TIgamePlusGetTotalRankReq;
import com.welvaRen.network.protocol.TIgamePlusSetRankReq;

/**
 * Rank requests; each pairs one struct with its message number, 1310 to 1322.
 */
public class AJRankRequest {
	
	/**
	 * The game's rank lists (id, name) and the id of its default one.
	 */
	public static int RequestRankCfg(long gameID, IRequestCallBack cb){
		TIgamePlusGetRankCfgReq stGetRankCfgReq = new TIgamePlusGetRankCfgReq();
		stGetRankCfgReq.dwGameId = gameID;
		byte[] buffer = stGetRankCfgReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1310, buffer, cb);
		return requestID;
	}
	
	/**
	 * Asks for one rank list among the user's friends; iLinksType is fixed at 1, the same link
	 * type the friend list request in AJInvitateFriendsRequest sends.
	 */
	public static int RequestFriendsRank(long Uin, long gameID, long rankID, IRequestCallBack cb){
		TIgamePlusGetFriendRankReq stGetFriendRankReq = new TIgamePlusGetFriendRankReq();
		stGetFriendRankReq.dwUin = Uin;
		stGetFriendRankReq.dwGameId = gameID;
		stGetFriendRankReq.dwRankId = rankID;
		stGetFriendRankReq.iLinksType = 1;
		byte[] buffer = stGetFriendRankReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1316, buffer, cb);
		return requestID;
	}
	
	/**
	 * The score goes into iValue; extraData is not packed into the struct but handed to SendCrsMsg
	 * alongside it.
	 */
	public static int RequestReportScore(long Uin, long gameID, long rankID, int score, long extraData ,IRequestCallBack cb) {
		TIgamePlusSetRankReq stSetRankReq = new TIgamePlusSetRankReq();
		stSetRankReq.dwUin = Uin;
		stSetRankReq.dwGameId = gameID;
		stSetRankReq.dwRankId = rankID;
		stSetRankReq.iValue = score;
		byte[] buffer = stSetRankReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1314, buffer, cb ,extraData);
		return requestID;
	}
	
	public static int RequestTotalRank(long Uin, long gameID, long rankID, IRequestCallBack cb) {
		TIgamePlusGetTotalRankReq stGetTotalRankReq = new TIgamePlusGetTotalRankReq();
		stGetTotalRankReq.dwUin = Uin;
		stGetTotalRankReq.dwRankId = rankID;
		stGetTotalRankReq.dwGameId = gameID;
		byte[] buffer = stGetTotalRankReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1320, buffer, cb);
		return requestID;
	}
	
	/**
	 * Sends no user id, only a window of num entries starting at startIndex in the given rank
	 * list.
	 */
	public static int RequestTopTotalRank(long gameID, long rankID, int startIndex, int num, IRequestCallBack cb) {
		TIgamePlusGetTopTotalRankReq stGetTopTotalRankReq = new TIgamePlusGetTopTotalRankReq();
		stGetTopTotalRankReq.dwRankId = rankID;
		stGetTopTotalRankReq.dwGameId = gameID;
		stGetTopTotalRankReq.iStart = startIndex;
		stGetTopTotalRankReq.iNum = num;
		byte[] buffer = stGetTopTotalRankReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1322, buffer, cb);
		return requestID;
	}
	
	/**
	 * Sends only the game and user, with no rank id, and like RequestReportScore passes extraData
	 * to SendCrsMsg rather than into the struct.
	 */
	public static int RequestGetRank(long Uin, long gameID, long extraData, IRequestCallBack cb){
		
		TIgamePlusGetRankReq stGetRankReq = new TIgamePlusGetRankReq();
		stGetRankReq.dwGameId = gameID;
		stGetRankReq.dwUin = Uin;
		byte[] buffer = stGetRankReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1312, buffer, cb ,extraData);
		return requestID;
	}
	
}
