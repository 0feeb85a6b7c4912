/*
 * Request naming one feedback item by its sequence ID, serialized by native Pack and UnPack.
 */
package com.welvaRen.network.protocol;

/**
 * 获取反馈问题具体内容请求
 *
 */
public class TIgamePlusGetQuestionInfoReq implements IPackUnPack {
	public long dwSeqid;					// 反馈问题ID
	
	public native byte[] Pack();	
	public native int UnPack(byte[] raw); 
	
}
