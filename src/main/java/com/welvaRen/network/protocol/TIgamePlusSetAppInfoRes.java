/*
 * Holds a reply with the response head and an app id.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusSetAppInfoRes implements IPackUnPack{

	public TCrsSvcResponseHead stResult;
	public long dwAppId;
	
	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);
}
