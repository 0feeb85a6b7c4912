/*
 * Holds a tag reply that carries only the response head.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusSetTagRes implements IPackUnPack{

	public TCrsSvcResponseHead stResult;
	
	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);
}
