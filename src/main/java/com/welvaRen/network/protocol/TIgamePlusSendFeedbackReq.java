/*
 * Carries a feedback request with a version string, a type, a subtype, info text and a picture URL
 * string, all packed by native code.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusSendFeedbackReq implements IPackUnPack{

	public String szGameVer;
	public long dwType;
	public long dwSubType;
    public String szInfo;
    public String szPicUrl;
 	
 	
	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);
}
