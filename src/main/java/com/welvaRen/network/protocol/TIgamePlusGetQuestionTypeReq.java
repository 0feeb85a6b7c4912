/*
 * Request whose only field is dwReserved, so the type query sends no other input.
 */
package com.welvaRen.network.protocol;

/**
 * 获取反馈问题类型请求
 *
 */
public class TIgamePlusGetQuestionTypeReq implements IPackUnPack {
	public long dwReserved;
	
	public native byte[] Pack();	
	public native int UnPack(byte[] raw); 
	
}
