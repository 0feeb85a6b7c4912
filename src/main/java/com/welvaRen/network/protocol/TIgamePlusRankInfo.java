/*
 * Holds one uin's value and order in a ranking, serialised by native Pack and UnPack.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusRankInfo implements IPackUnPack {
	public long dwUin;
	public int iValue;
	public int iOrder;
	
	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);

}
