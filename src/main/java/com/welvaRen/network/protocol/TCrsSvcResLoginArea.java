/*
 * Area login reply holding a TCrsSvcResponseHead, dwIphGameID and dwAppCfgVer, with native
 * conversion to and from bytes.
 */
package com.welvaRen.network.protocol;

public class TCrsSvcResLoginArea implements IPackUnPack {

	public TCrsSvcResponseHead stResult;
	public long dwIphGameID;
	public long dwAppCfgVer;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
