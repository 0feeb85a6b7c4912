/*
 * Response consisting of a TCrsSvcResponseHead alone, packed and unpacked in native code.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusDelCDKRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
