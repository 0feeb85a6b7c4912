/*
 * Carries a tips request: a tips id, an array of target uins with a user count, and name/value
 * parameter structs with a parameter count, all packed by native code.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusSendTipsReq implements IPackUnPack{

    public long           dwTipsId;
    public long[]           uinArray;
    public int           iUserNum;
    public int           iParaNum;
    public TIgamePlusTipsPara[] astTipsParaArray;
	
	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);
}
