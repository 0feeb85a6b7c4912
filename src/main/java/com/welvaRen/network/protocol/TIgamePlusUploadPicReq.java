/*
 * Carries one chunk of a picture upload: a sequence number, current and total sizes, a fraction
 * count, a purpose, an id string and the raw chunk bytes in szBuf.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusUploadPicReq implements IPackUnPack{

	public long dwFtSeq;
	public long dwCurSize;
	public long dwPicTotalSize;
	public long dwTotalFraction;
	public long dwPurpose;
	public String szTsfuuid;
	public byte[] szBuf;

	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);

}
