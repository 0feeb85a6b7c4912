/*
 * Outer message that pairs a CrsPkgHead header with a TCrsSvcFrame body, and converts to and from
 * bytes through native methods.
 */
package com.welvaRen.network.protocol;

public class CrsPkg implements IPackUnPack {
	public CrsPkgHead stHeader;
	public TCrsSvcFrame stBody;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
