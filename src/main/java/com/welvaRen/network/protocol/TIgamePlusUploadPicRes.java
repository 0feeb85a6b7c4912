/*
 * Holds a picture upload reply with the response head, an upload list string, a flag and an id
 * string.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusUploadPicRes implements IPackUnPack{

	public TCrsSvcResponseHead stResult;
	public String szUploadlist; 
	public int iUploadflag;
	public String szTsfuuid;
	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);

}
