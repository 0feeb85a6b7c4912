/*
 * Request naming a single app by dwAppId, serialized by native methods.
 */
package com.welvaRen.network.protocol;

//指定单个游戏
public class TIgamePlusGetAppInfoReq implements IPackUnPack {
    public long dwAppId;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
