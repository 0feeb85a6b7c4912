/*
 * Request carrying a game ID and a list of user numbers; iNum is a separate field, not derived
 * from the array length.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetHonorValueReq implements IPackUnPack {
	public long dwGameId;			//游戏ID
	public int  iNum;		    	//uinArray的数量
	public long uinArray[];			// 用户的号码
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
