/*
 * Honor event record made of dwEventId and dwGetTime, both stored as longs.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusHonorEvent implements IPackUnPack {

	public long dwEventId;
	public long dwGetTime;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
