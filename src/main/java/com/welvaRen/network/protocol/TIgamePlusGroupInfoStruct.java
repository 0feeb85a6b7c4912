/*
 * Group record pairing an int group ID with a name string, serialized natively.
 */
package com.welvaRen.network.protocol;

/**
 * 分组信息
 * 
 */
public class TIgamePlusGroupInfoStruct implements IPackUnPack {
	public int iGroupId;
	public String szGroupName;
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
