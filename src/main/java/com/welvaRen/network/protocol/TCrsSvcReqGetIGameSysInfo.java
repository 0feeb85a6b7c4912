/*
 * System info request that carries dwUin and a client version string.
 */
package com.welvaRen.network.protocol;

public class TCrsSvcReqGetIGameSysInfo implements IPackUnPack {
	public long dwUin;
	public String szClientVer;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
