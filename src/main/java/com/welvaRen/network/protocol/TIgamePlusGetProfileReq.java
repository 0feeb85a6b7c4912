/*
 * Profile request made of an int terminal type and a nested TIGamePlusUserReq, both packed by
 * native code.
 */
package com.welvaRen.network.protocol;

/**
 * 拉取一个用户的资料请求
 * 
 */
public class TIgamePlusGetProfileReq implements IPackUnPack {
	public int   iTermtype;    // 终端类型
	public TIGamePlusUserReq stUserReq; 		// 要去拉取的用户信息

	public native byte[] Pack();	
	public native int UnPack(byte[] raw); 
	
}
