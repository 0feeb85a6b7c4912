/*
 * Reply listing feedback types with a result head, the count dwCnt and the astTypes array, which
 * this class does not keep in step.
 */
package com.welvaRen.network.protocol;

/**
 * 获取反馈问题类型返回
 * 
 */
public class TIgamePlusGetQuestionTypeRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;					// 错误信息
	public long dwCnt;										// 信息数量
	public TIgamePlusQuestionTypeInfo[] astTypes;			// 反馈问题类型

	public native byte[] Pack();
	public native int UnPack(byte[] raw); 
	
}
