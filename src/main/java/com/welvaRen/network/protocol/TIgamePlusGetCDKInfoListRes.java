/*
 * Response with a TCrsSvcResponseHead, count dwNum and an array of TIgamePlusCDKInfoStruct
 * records.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetCDKInfoListRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;
    public long dwNum;
    public TIgamePlusCDKInfoStruct[] astInfo;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
