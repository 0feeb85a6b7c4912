/*
 * Pre-order reply with a result head, bill number and error text strings, plus the amount and
 * money type as longs.
 */
package com.welvaRen.network.protocol;

/**
 * 提现预下单返回
 *
 */
public class TIgamePlusPreWithdrawRes   implements IPackUnPack {
	public TCrsSvcResponseHead stResult;
	public String szBillNo;
	public String szMsgErr;
	public long dwAmt;				// 金额
	public long dwMoneyType;		
	
	@Override
	public native byte[] Pack();
	@Override
	public native int UnPack(byte[] raw);

}
