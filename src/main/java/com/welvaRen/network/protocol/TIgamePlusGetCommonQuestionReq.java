/*
 * Request with dwIndex and dwSize longs, handled by native Pack and UnPack.
 */
package com.welvaRen.network.protocol;

//拉取公共问题
public class TIgamePlusGetCommonQuestionReq implements IPackUnPack {
    public long dwIndex;
    public long dwSize;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
