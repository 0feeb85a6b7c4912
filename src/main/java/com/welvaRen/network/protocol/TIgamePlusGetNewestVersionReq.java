/*
 * Request carrying a version string, with the native Pack and UnPack doing the serialization.
 */
package com.welvaRen.network.protocol;

/**
 * 获取最新版本号请求
 * 
 */
public class TIgamePlusGetNewestVersionReq  implements IPackUnPack {
	public String szVersion;		// 版本号
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
