/*
 * Response with a TCrsSvcResponseHead, a count dwNum and an array of
 * TIgamePlusActSimepleInfoStruct entries.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetActBatRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;
    public long dwNum;
    public TIgamePlusActSimepleInfoStruct[] astInfo;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
