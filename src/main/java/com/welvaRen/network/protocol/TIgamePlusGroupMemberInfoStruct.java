/*
 * Pairs an int group ID with a user number, with serialization done by native code.
 */
package com.welvaRen.network.protocol;

/**
 * 好友分组信息
 * 
 */
public class TIgamePlusGroupMemberInfoStruct implements IPackUnPack {
	public int iGroupId;
	public long dwUin;
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
}
