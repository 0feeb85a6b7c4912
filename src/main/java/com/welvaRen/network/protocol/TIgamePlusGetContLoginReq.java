/*
 * Request holding only a uin, serialized by native Pack and UnPack.
 */
package com.welvaRen.network.protocol;

//统计连续登陆
public class TIgamePlusGetContLoginReq implements IPackUnPack {
    public long dwUin;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
