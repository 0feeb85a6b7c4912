/*
 * Carries a withdraw confirm request: money type, bill number, amount and action, packed natively.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusWithdrawComfirmReq implements IPackUnPack{

	public long dwMoneyType;
	public String szBillNo;
	public long dwAmt;
	public int iAction;
	
	
	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);
}
