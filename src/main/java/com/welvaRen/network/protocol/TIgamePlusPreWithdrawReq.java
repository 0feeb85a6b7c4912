/*
 * Withdrawal pre-order request with a long amount, a money type and a pay item string.
 */
package com.welvaRen.network.protocol;

/**
 * 提现预下单请求
 *
 */
public class TIgamePlusPreWithdrawReq  implements IPackUnPack {
	public long dwAmt;				// 金额
	public long dwMoneyType;		
	public String szPayItem;		// 支付项
	
	@Override
	public native byte[] Pack(); 
	@Override
	public native int UnPack(byte[] raw); 

}
