/*
 * Response carrying just a TCrsSvcResponseHead, encoded and decoded by native Pack and UnPack.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusAddTwitterAtteRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
