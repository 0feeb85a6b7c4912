/*
 * Request with uin and game id, serialized through native Pack and UnPack.
 */
package com.welvaRen.network.protocol;

//拉去个人称号
public class TIgamePlusGetHonorEventReq implements IPackUnPack {
    public long dwUin;
    public long dwGameId;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
