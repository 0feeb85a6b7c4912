/*
 * Reply for hot activities with a result head, a count and an array of activity summaries, all
 * converted through native methods.
 */
package com.welvaRen.network.protocol;

/**
 * 获取热门活动数据返回
 * 
 */
public class TIgamePlusGetHotActRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;		// 返回码
	public long dwNum;		
	public TIgamePlusActSimepleInfoStruct astInfo[];
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
