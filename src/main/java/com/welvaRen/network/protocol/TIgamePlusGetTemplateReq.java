/*
 * Share-template request carrying an array of game IDs and no separate count field.
 */
package com.welvaRen.network.protocol;

/**
 * 获取分享模板请求
 */
public class TIgamePlusGetTemplateReq  implements IPackUnPack {
	public long[] gameList;		// 游戏列表
	
	@Override
	public native byte[] Pack();	
	@Override
	public native int UnPack(byte[] raw); 

}
