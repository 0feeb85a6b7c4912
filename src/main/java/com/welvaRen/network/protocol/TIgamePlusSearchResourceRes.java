/*
 * Holds a search reply: a response head, a count and an array of simple info structs, filled by
 * native UnPack.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusSearchResourceRes implements IPackUnPack {

	public TCrsSvcResponseHead stResult;
	public long dwNum;
	public TIgamePlusActSimepleInfoStruct[] astInfo;
	
	@Override
	public native byte[] Pack();
	@Override
	public native int UnPack(byte[] bBuffer);

}
