/*
 * Batch message reply with a result head, a message array and two long counters; this class never
 * checks dwMsgNum against the array.
 */
package com.welvaRen.network.protocol;

/**
 * 拉取消息摘要数据返回
 * 
 */
public class TIgamePlusGetMsgBatRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;		// 错误信息
	public TIgamePlusMsgStruct[] astMsg;		// 拉取消息内容
	
	public long dwLastMsg;
	public long dwMsgNum;

	public native byte[] Pack();	
	public native int UnPack(byte[] raw); 
	
}
