/*
 * Request with a single dwVersion field, serialized by native methods.
 */
package com.welvaRen.network.protocol;

//批发游戏类别
public class TIgamePlusGetGameTypeReq implements IPackUnPack {
    public long dwVersion;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
