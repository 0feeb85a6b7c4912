/*
 * Version query for the more-app service, sending dwUin, game and area ids, and dwClientVer.
 */
package com.welvaRen.network.protocol;

public class TCSMoreAppGetVerReq implements IPackUnPack {
	public long dwUin;
	public long dwGameID;
	public long dwAreaID;
	public long dwClientVer;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
