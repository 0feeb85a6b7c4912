/*
 * Request that cancels dwCanceledUin for dwUin under the link type given in iLinksType.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusCanCelUserReq implements IPackUnPack {

	public long dwUin;
	public int iLinksType;
	public long dwCanceledUin;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
