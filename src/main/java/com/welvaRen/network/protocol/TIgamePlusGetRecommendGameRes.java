/*
 * Reply with a result head, a separate count dwNum and the recommended game IDs as a plain long
 * array.
 */
package com.welvaRen.network.protocol;

/**
 * 获取推荐游戏返回
 * 
 */
public class TIgamePlusGetRecommendGameRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;	// 错误信息
	public long dwNum;						// 条数
	public long info[];						// 推荐游戏游戏ID

	public native byte[] Pack();
	public native int UnPack(byte[] raw);
	
}
