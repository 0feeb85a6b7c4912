/*
 * Holds the reply to a tips request: the response head plus a remaining count.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusSendTipsRes implements IPackUnPack{

    public TCrsSvcResponseHead stResult;
    public int iTipsRemnant;    //剩余好友Tips数量

	
	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);
}
