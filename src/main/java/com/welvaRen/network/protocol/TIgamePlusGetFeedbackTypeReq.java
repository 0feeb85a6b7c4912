/*
 * Request naming a game by dwGameID, packed and unpacked by native code.
 */
package com.welvaRen.network.protocol;

//拉取反馈列表
public class TIgamePlusGetFeedbackTypeReq implements IPackUnPack {
    public long dwGameID;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
