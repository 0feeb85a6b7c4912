/*
 * Request with uin, game id and money type, all longs, converted through native code.
 */
package com.welvaRen.network.protocol;

//查询游戏余额
public class TIgamePlusGetBalanceReq implements IPackUnPack {
    public long dwUin;
    public long dwGameId;
    public long dwMoneyType;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
