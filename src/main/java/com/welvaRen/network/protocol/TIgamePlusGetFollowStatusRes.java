/*
 * Response with result head, a uin array and a follow status long array.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetFollowStatusRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;
    public long[] uinArray;
    public long[] followStatusArray;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
