/*
 * Request with uin, game id, rank id and an int iLinksType, serialized by native methods.
 */
package com.welvaRen.network.protocol;

//获取好友排行信息
public class TIgamePlusGetFriendRankReq implements IPackUnPack {
    public long dwUin;
    public long dwGameId;
    public long dwRankId;
    public int iLinksType;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
