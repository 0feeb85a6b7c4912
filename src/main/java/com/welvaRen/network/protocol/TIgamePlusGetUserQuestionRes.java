/*
 * Feedback history reply with a result head, the returned count dwCnt, the overall total dwTotal
 * and the question array, converted natively.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetUserQuestionRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;				// 错误信息
	public long dwCnt;									// 返回总数量
	public long dwTotal;								// 符合条件的总共有多少条反馈 
	public TIgamePlusQuestionInfo  astQuestions[];		// 历史反馈信息
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
