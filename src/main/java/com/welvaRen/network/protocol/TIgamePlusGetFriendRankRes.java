/*
 * Response with result head, uin, game id and rank id, a friend count iRetFrdCnt and a
 * TIgamePlusRankInfo array.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetFriendRankRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;
    public long dwUin;
    public long dwGameId;
    public long dwRankId;
    public int iRetFrdCnt;
    public TIgamePlusRankInfo[] astTRankInfo;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
