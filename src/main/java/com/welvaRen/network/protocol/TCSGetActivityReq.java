/*
 * Activity query that carries dwUin, game, channel and area ids plus dwClientActID, and is turned
 * into bytes by native Pack.
 */
package com.welvaRen.network.protocol;

public class TCSGetActivityReq implements IPackUnPack {
	public long dwUin;
	public long dwGameID;
	public long dwChannelID;
	public long dwAreaID;
	public long dwClientActID; // 之前客户单请求到的活动id

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
