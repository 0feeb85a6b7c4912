/*
 * Withdrawal requests: balance query (1500), pre-withdraw (1502) and confirmation (1504). Each
 * packs one struct from its arguments and sends it through the AJTconndService singleton,
 * returning the request id SendCrsMsg gives back; all three pass moneyType through.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetBalanceReq;
import com.welvaRen.network.protocol.TIgamePlusPreWithdrawReq;
import com.welvaRen.network.protocol.TIgamePlusWithdrawComfirmReq;

public class AJWithdrawRequest {
	
	public static int RequestQueryBalance(long Uin, long gameID, long moneyType, IRequestCallBack cb){
		TIgamePlusGetBalanceReq stGetBalanceReq = new TIgamePlusGetBalanceReq();
		stGetBalanceReq.dwUin = Uin;
		stGetBalanceReq.dwGameId = gameID;
		stGetBalanceReq.dwMoneyType = moneyType;
		byte[] buffer = stGetBalanceReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1500, buffer, cb);
		return requestID;
	}
	
	/**
	 * Unlike the balance query it sends no user or game id, only the amount, the description as
	 * szPayItem and the money type.
	 */
	public static int RequestPreWithdraw(long money, String desc, long moneyType, IRequestCallBack cb) {
		TIgamePlusPreWithdrawReq stPreWithdrawReq = new TIgamePlusPreWithdrawReq();
		stPreWithdrawReq.dwAmt = money;
		stPreWithdrawReq.szPayItem = desc;
		stPreWithdrawReq.dwMoneyType = moneyType;
		byte[] buffer = stPreWithdrawReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1502, buffer, cb);
		return requestID;
	}
	
	/**
	 * The bill number and action come from the caller and are sent as given; this method does not
	 * check them.
	 */
	public static int RequestConfirmWithdrawBy(int action,long money,String billNo, long moneyType,IRequestCallBack cb) {
		TIgamePlusWithdrawComfirmReq stWithdrawConfirmReq = new TIgamePlusWithdrawComfirmReq();
		stWithdrawConfirmReq.dwAmt = money;
		stWithdrawConfirmReq.iAction = action;
		stWithdrawConfirmReq.szBillNo = billNo;
		stWithdrawConfirmReq.dwMoneyType = moneyType;
		byte[] buffer = stWithdrawConfirmReq.Pack();

		int requestID = AJTconndService.GetInstance().SendCrsMsg(1504, buffer, cb);
		return requestID;
	}	
}
