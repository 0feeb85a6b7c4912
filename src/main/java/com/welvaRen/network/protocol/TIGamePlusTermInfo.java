/*
 * Term record holding dwTermId, version and remark strings, and an int type, converted to and from
 * bytes natively.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusTermInfo implements IPackUnPack {

	public long dwTermId;
	public String szTermVer;
	public String szTermRemark;
	public int iTermType;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
