/*
 * Response with result head, count dwNum, a chBeOver byte and a long array info.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetCDKIDListRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;
    public long dwNum;
    public byte chBeOver;
    public long[] info;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
