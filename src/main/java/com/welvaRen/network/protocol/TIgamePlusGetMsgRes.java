/*
 * Reply pairing a result head with a single message structure; both references stay null until
 * assigned.
 */
package com.welvaRen.network.protocol;

/**
 * 拉取消息内容返回
 * 
 */
public class TIgamePlusGetMsgRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;		// 错误信息
	
	public TIgamePlusMsgStruct  stMsg;		// 拉取消息内容

	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
