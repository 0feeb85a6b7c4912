/*
 * Pairs a numeric type with a description string; element type of
 * TIgamePlusGetFeedbackTypeRes.astInfo.
 */
package com.welvaRen.network.protocol;

//问题反馈类型结构
public class TIgamePlusFeedbackTypeInfoStruct implements IPackUnPack {
    public long dwType;
    public String szDesc;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
