/*
 * Carries a post request with a content type, a source, the text and a URL string, packed
 * natively.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusSendTwitterReq implements IPackUnPack{

	public int iContype;
	public int iFrom;
	public String szContent;
	public String szUrl;
 	
 	
	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);
}
