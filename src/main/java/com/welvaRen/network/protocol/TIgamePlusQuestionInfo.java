/*
 * Holds a question's id, title, status and creation time, which native code packs to and from
 * bytes.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusQuestionInfo implements IPackUnPack {

	public long dwId;
	public String szTitle;
	public long dwDealstatus;
	public String szCreatetime;
	
	
	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);
}
