/*
 * Paged friend-list request in which iStart and iNum pick a page and iType selects the kind.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetTwitFriendReq implements IPackUnPack {
	public int iStart;				// 起始位置
	public int  iNum;		    	// 一页拉的数量
	public int  iType;		    	// 类型
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
