/*
 * Request block that names dwUin, a key type, a session key string and a server IP string. Several
 * requests embed it as stUserReq.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusUserReq implements IPackUnPack {

	public long dwUin;
	public int iKeytype;
	public String szSessKey;
	public String szSvrIp;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
