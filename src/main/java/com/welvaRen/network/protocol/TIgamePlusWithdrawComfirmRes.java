/*
 * Holds a withdraw confirm reply with the response head, a bill number and error message text.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusWithdrawComfirmRes implements IPackUnPack{

	public TCrsSvcResponseHead stResult;
	public String szBillNo;
    public String szMsgErr;
    
	
	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);
}
