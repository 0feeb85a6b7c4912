/*
 * Identity query that sends dwUin and a single string, szTypes.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusGetUserIdentityReq implements IPackUnPack {

	public long dwUin;
	public String szTypes;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
