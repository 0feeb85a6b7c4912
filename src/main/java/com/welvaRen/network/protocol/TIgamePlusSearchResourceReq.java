/*
 * Carries search request fields (type, start id, count and keyword), which native Pack turns into
 * bytes.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusSearchResourceReq implements IPackUnPack {

	public long dwType;
	public long dwStartID;
	public long dwNum;
	public String szKeyword;
	
	@Override
	public native byte[] Pack();
	@Override
	public native int UnPack(byte[] bBuffer);

}
