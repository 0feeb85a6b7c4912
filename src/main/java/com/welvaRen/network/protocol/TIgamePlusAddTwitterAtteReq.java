/*
 * Request with a uin count and a uin array; the count is its own field, not taken from the array
 * length.
 */
package com.welvaRen.network.protocol;

//添加关注
public class TIgamePlusAddTwitterAtteReq implements IPackUnPack {
    public int iUinNum;
    public long[] uinArray;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
