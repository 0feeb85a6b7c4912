/*
 * Response with result head, count, a chBeOver byte and an array of TIgamePlusActLocationStruct
 * entries, packed natively.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetActLocationRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;
    public long dwNum;
    public byte chBeOver;
    public TIgamePlusActLocationStruct[] astInfo;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);

}
