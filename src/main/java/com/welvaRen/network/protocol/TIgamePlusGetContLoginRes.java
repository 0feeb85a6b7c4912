/*
 * Response with a TCrsSvcResponseHead and a long count dwContLoginNum, converted natively.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetContLoginRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;
    public long dwContLoginNum;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
