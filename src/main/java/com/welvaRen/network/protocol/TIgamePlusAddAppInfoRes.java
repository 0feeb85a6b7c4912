/*
 * Add-app reply holding a result head and the app id as a long, dwAppId.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusAddAppInfoRes implements IPackUnPack {

	public TCrsSvcResponseHead stResult;
	public long dwAppId;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
