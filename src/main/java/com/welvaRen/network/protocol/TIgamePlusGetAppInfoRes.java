/*
 * Response with a TCrsSvcResponseHead and one TIgamePlusAppInfo record, packed and unpacked
 * natively.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetAppInfoRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;
    public TIgamePlusAppInfo stAppInfo;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
