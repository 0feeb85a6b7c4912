/*
 * Holds a post reply with the response head, an id string, a time value and a sequence number.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusSendTwitterRes implements IPackUnPack{

	public TCrsSvcResponseHead stResult;
	public String szTid;
	public long dwTime;
	public long dwSeq;
	
	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);
}
