/*
 * Reply to the add-user request, carrying nothing but a result head.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusAddUserRes implements IPackUnPack {

	public TCrsSvcResponseHead stResult;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
