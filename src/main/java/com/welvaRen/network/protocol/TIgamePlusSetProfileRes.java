/*
 * Holds a profile update reply that carries a uin next to the response head.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusSetProfileRes implements IPackUnPack {

	public TCrsSvcResponseHead stResult;
	public long dwUin;
	
	@Override
	public native byte[] Pack();
	@Override
	public native int UnPack(byte[] bBuffer);

}
