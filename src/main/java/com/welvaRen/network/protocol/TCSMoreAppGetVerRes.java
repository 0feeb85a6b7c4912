/*
 * Version reply for the more-app service: a TCSMoreAppResponseHead plus dwServerVer, converted to
 * and from bytes by native methods.
 */
package com.welvaRen.network.protocol;

public class TCSMoreAppGetVerRes implements IPackUnPack {
	public TCSMoreAppResponseHead stResult;
	public long dwServerVer;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
