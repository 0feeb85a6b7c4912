/*
 * Reply to the cancel-user request, carrying nothing but a result head.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusCanCelUserRes implements IPackUnPack {

	public TCrsSvcResponseHead stResult;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
