/*
 * Request carrying a numeric type plus title and description strings, serialized by native
 * methods.
 */
package com.welvaRen.network.protocol;

//发起问题反馈
public class TIgamePlusAddQuestionReq implements IPackUnPack {
    public long dwType;
    public String szTitle;
    public String szDesc;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
