/*
 * Response with result head, count dwNum and an array of TIgamePlusGeographicalStruct entries.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetGeographicalRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;
    public long dwNum;
    public TIgamePlusGeographicalStruct[] astInfo;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
