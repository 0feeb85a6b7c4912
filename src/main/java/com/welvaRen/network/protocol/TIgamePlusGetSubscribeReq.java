/*
 * Subscription request holding only a user number and serialized through native methods.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetSubscribeReq implements IPackUnPack {
	public long dwUin;			// 号码
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
