/*
 * Reply pairing a result head with one version-info structure; Pack and UnPack override
 * IPackUnPack and run natively.
 */
package com.welvaRen.network.protocol;

/**
 * 获取最新版本号返回
 * 
 */
public class TIgamePlusGetNewestVersionRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;		// 返回码
	public TIgamePlusVersionInfoStruct stInfo;	// 最新版本号信息

	@Override
	public native byte[] Pack();
	@Override
	public native int UnPack(byte[] raw);
	
}
