/*
 * Request selecting one entry by dwActId together with type, dwFrom and dwForce codes.
 */
package com.welvaRen.network.protocol;

// 请求指定活动
public class TIgamePlusGetActReq implements IPackUnPack {
    public long dwType;
    public long dwActId;
    public long dwFrom;
    public long dwForce;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
