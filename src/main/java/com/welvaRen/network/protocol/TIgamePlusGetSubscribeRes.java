/*
 * Subscription reply with a result head, a count, and the subscription entries stored as a plain
 * long array.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetSubscribeRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;		// 返回码

	public long dwNum;									// 订阅数量
	public long info[];									// 订阅信息
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
