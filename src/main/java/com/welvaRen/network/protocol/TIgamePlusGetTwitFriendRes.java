/*
 * Paged friend reply with a result head, an int iIsLastPage, the friend count and the friend
 * records.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetTwitFriendRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;		// 返回码
	public int  iIsLastPage;
	public int  iRetFriendNum;		// astFriendInfoArray的数量
	public TTwitBaseInfo astFriendInfoArray[];	// 好友资料
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
