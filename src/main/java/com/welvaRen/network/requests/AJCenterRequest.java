/*
 * Sends one activity query through the AJActivityConnService singleton under 50001 and returns
 * nothing, so the outcome reaches the caller only through cb.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJActivityConnService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TCSGetActivityReq;

public class AJCenterRequest {

	public static void RequestUpdate(long uin, long gameId, long channelId,
			long actId, IRequestCallBack cb) {
		TCSGetActivityReq tcsGetActivityReq = new TCSGetActivityReq();
		tcsGetActivityReq.dwUin = uin;
		tcsGetActivityReq.dwGameID = gameId;
		// The area ID is always 3; callers cannot choose it.
		tcsGetActivityReq.dwAreaID = 3;
		tcsGetActivityReq.dwChannelID = channelId;
		tcsGetActivityReq.dwClientActID = actId;

		AJActivityConnService.getInstance().sendMessage(50001,
				tcsGetActivityReq.Pack(), cb);
	}
}
