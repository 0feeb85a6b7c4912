/*
 * Reply with a result head, a count and per-user honor values, converted to and from bytes by
 * native code.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetHonorValueRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;
	public int  iRetNum;		
	public TIgamePlusHonorValue astHonorArray[];
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
