/*
 * Request with a game id and an int config type, serialized natively.
 */
package com.welvaRen.network.protocol;

//获取游戏配置
public class TIgamePlusGetCfgReq implements IPackUnPack {
    public long dwGameId;
    public int iCfgType;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
