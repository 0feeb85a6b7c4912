/*
 * Relation reply with a result head, a count and a detail array; dwNum is never derived from the
 * length of astInfo.
 */
package com.welvaRen.network.protocol;

/**
 * 获取一个关联关系返回
 * 
 */
public class TIgamePlusGetRelevancyRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;	// 返回码
	public long dwNum;						// 返回数量
	public TIgamePlusRelevancyStruct[] astInfo; // 详细信息
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
