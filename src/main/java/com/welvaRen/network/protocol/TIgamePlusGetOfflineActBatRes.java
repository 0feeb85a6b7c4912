/*
 * Reply with a result head, a count, a one-byte chBeOver field and an array of activity summaries,
 * all converted natively.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetOfflineActBatRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;		// 返回码
	public long dwNum;		
	public byte chBeOver;			
	public TIgamePlusActSimepleInfoStruct astInfo[];
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
