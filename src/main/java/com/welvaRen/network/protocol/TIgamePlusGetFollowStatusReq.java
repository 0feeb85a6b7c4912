/*
 * Request with a uin array and no separate count field.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetFollowStatusReq implements IPackUnPack {
    public long[] uinArray;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
