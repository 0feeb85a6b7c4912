/*
 * Response holding just a TCrsSvcResponseHead, converted by native Pack and UnPack.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusEditMsgRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
