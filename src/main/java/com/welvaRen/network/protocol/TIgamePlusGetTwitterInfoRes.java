/*
 * Reply with a result head, the count iNum and an array of user records, converted through native
 * methods.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetTwitterInfoRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;		// 返回码
	public int  iNum;		// astTwitterInfoArray的数量
	public TTwitBaseInfo astTwitterInfoArray[];	// 用户资料
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
