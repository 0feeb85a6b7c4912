/*
 * Request keyed by one user number, packed and unpacked by native code.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetHotActReq implements IPackUnPack {
	public long dwUin;			// 号码
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
