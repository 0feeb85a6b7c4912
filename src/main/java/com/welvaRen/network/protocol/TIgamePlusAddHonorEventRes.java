/*
 * Response holder with a TCrsSvcResponseHead, success and failure counts, and two long event id
 * arrays, packed and unpacked natively.
 */
package com.welvaRen.network.protocol;

//称号加分
public class TIgamePlusAddHonorEventRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;
    public int iSucNum;
    public int iFailNum;
    public long[] sucEventIdArray;
    public long[] failEventIdArray;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
