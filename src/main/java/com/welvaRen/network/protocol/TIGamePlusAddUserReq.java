/*
 * Request that adds dwAddedUin for dwUin under the link type given in iLinksType.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusAddUserReq implements IPackUnPack {

	public long dwUin;
	public int iLinksType;
	public long dwAddedUin;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
