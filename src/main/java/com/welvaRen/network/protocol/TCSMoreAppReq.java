/*
 * Paged request for the more-app list: besides dwUin and the game and area ids, it gives a start
 * index and a count.
 */
package com.welvaRen.network.protocol;

public class TCSMoreAppReq implements IPackUnPack {
	public long dwUin;
	public long dwGameID;
	public long dwAreaID;
	public long dwStartIndex;
	public long dwCount;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
