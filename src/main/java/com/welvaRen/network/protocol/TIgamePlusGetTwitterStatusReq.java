/*
 * Status request carrying a single user number, packed natively.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetTwitterStatusReq  implements IPackUnPack {
	public long dwUin;
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
