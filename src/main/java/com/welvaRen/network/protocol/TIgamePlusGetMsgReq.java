/*
 * Request naming one message by its ID, serialized through the native Pack and UnPack pair.
 */
package com.welvaRen.network.protocol;

/**
 * 拉取消息内容请求
 * 
 */
public class TIgamePlusGetMsgReq implements IPackUnPack {
	public long dwMsgId;		// 消息ID
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
