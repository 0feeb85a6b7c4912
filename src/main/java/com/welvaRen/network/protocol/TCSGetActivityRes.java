/*
 * Activity reply that reuses TCSMoreAppResponseHead as its result head, followed by two long
 * fields, with native conversion to and from bytes.
 */
package com.welvaRen.network.protocol;

public class TCSGetActivityRes implements IPackUnPack {
	public TCSMoreAppResponseHead stResult;
	public long dwNewActivity; // 有新活动
	public long dwServerActID; // 服务器活动id

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
