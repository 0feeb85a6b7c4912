/*
 * System info reply made of a TCrsSvcResponseHead and one int flag, iTQosFlag.
 */
package com.welvaRen.network.protocol;

public class TCrsSvcResGetIGameSysInfo implements IPackUnPack {

	public TCrsSvcResponseHead stResult;
	public int iTQosFlag;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
