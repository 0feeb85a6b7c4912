/*
 * Response with uin, iStart, returned and total game counts, a TBaseGameInfo array, and a trailing
 * iNum int.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetAllAppRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;
    public long dwUin;
    public int iStart;
    public int iRetGameNum;
    public int iGameTotal;
    public TBaseGameInfo[] astGameInfoArray;
    public int iNum;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
