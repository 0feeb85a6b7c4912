/*
 * One game's id, type, version, name, nick and logo string; element type of astInfo in
 * TIgamePlusGetGameBatRes.
 */
package com.welvaRen.network.protocol;

//游戏信息结构
public class TIgamePlusGameInfoStruct implements IPackUnPack {
    public long dwGameId;
    public long dwGameType;
    public long dwVersion;
    public String szName;
    public String szNick;
    public String szLogo;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
