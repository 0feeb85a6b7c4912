/*
 * Response holding only a TCrsSvcResponseHead, handled by native Pack and UnPack.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusCheckinRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
