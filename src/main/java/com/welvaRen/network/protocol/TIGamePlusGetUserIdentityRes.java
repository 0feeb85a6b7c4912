/*
 * Identity reply made of a result head plus every identity packed into one string, szIdentities.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusGetUserIdentityRes implements IPackUnPack {

	public TCrsSvcResponseHead stResult;
	public String szIdentities;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
