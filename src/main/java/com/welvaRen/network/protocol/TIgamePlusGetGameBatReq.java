/*
 * Request holding only a version number, converted by native Pack and UnPack.
 */
package com.welvaRen.network.protocol;

// 批发游戏
public class TIgamePlusGetGameBatReq implements IPackUnPack {
    public long dwVersion;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
