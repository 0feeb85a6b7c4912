/*
 * Response with only a TCrsSvcResponseHead; Pack and UnPack are native.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusAddQuestionRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
