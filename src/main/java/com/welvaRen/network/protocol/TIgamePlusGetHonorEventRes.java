/*
 * Response with result head, count iRetNum and an array of TIGamePlusHonorEvent entries.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetHonorEventRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;
    public int iRetNum;
    public TIGamePlusHonorEvent[] astEventArray;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
