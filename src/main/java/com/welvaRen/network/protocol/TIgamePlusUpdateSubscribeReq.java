/*
 * Carries a subscription change request with one list of game ids to add and one to remove.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusUpdateSubscribeReq  implements IPackUnPack{

	public long[] addGameList;
	public long[] delGameList;
	
    public native byte[] Pack();
    public native int UnPack(byte[] bBuffer);
}
