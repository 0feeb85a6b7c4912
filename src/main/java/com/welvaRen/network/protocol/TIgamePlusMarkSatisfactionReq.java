/*
 * Rating request with dwSeqid, a score, a dwIsgood value and a reason string.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusMarkSatisfactionReq implements IPackUnPack {
	public long dwSeqid;
	public long dwScore;
	public long dwIsgood;
	public String szReason;
	
	public native byte[] Pack();
	public native int UnPack(byte[] raw);
}
