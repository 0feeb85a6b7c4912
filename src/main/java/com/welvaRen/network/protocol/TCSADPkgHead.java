/*
 * Header of an ad message, with the same five fields as CrsPkgHead: wVersion, wHeadlen, wBodylen,
 * iCmdID and dwSeqID.
 */
package com.welvaRen.network.protocol;

public class TCSADPkgHead implements IPackUnPack {
	public int wVersion;
	public int wHeadlen;
	public int wBodylen;
	public int iCmdID;
	public long dwSeqID;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
