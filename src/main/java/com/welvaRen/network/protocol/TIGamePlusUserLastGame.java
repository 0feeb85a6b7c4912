/*
 * Record of the last game for one user: dwUin, a game id, the last time and the game name.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusUserLastGame implements IPackUnPack {

	public long dwUin;
	public long dwGameId;
	public long dwLastTime;
	public String szGameName;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
