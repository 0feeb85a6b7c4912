/*
 * Describes one rank setting as an id, a name and a sort value, serialised by native code.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusRankCfg implements IPackUnPack{
	public long dwRankId;
	public String szRankName;
	public int iSort;
	
	public native byte[] Pack();
    public native int UnPack(byte[] bBuffer);
}
