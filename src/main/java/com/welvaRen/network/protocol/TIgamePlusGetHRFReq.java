/*
 * Request wrapping a TIGamePlusUserReq with a game id and an int iLinksType.
 */
package com.welvaRen.network.protocol;

//提取个人最高排行和积分
public class TIgamePlusGetHRFReq implements IPackUnPack {
    public TIGamePlusUserReq stUserReq;
    public long dwGameId;
    public int iLinksType;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
