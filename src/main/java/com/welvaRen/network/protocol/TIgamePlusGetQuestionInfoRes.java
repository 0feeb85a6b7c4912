/*
 * Reply pairing a result head with the detailed feedback structure; both fields are references
 * that default to null.
 */
package com.welvaRen.network.protocol;

/**
 * 获取反馈问题具体内容返回
 * 
 */
public class TIgamePlusGetQuestionInfoRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;			// 错误信息
	public TIgamePlusQuestionDetailedInfo stInfo;	// 反馈问题具体信息
	
	public native byte[] Pack();	
	public native int UnPack(byte[] raw); 
	
}
