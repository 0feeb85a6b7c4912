/*
 * Reply holding only a result head and a single long count, serialized by native code.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetOfflineActNumRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;		// 返回码
	public long dwNum;		
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
