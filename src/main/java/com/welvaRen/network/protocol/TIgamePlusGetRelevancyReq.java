/*
 * Request for the relations linked to an ID, where dwType chooses the lookup mode.
 */
package com.welvaRen.network.protocol;

/**
 * 获取一个关联关系请求
 * 
 */
public class TIgamePlusGetRelevancyReq implements IPackUnPack {
	public long dwActId;		// 关联到的id
	public long dwType;			// 获取方式
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
