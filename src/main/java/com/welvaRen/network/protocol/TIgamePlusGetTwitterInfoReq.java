/*
 * Request holding only an array of user numbers, with no separate count field.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetTwitterInfoReq implements IPackUnPack {
	public long uinArray[];	    // 用户的号码

	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
