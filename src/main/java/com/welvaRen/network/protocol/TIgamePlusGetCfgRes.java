/*
 * Response with a TCrsSvcResponseHead plus szFileUrl and szMd5Code strings.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetCfgRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;
    public String szFileUrl;
    public String szMd5Code;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
