/*
 * Carries a tag request with a uin, three version strings and a call type, packed natively.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusSetTagReq implements IPackUnPack{

	public long dwUin;
	public String szSoftVer;
	public String szHardVer;
	public String szAjVer;
	public int iCallType;
 	
 	
	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);
}
