/*
 * Request for dwNum ids starting at dwStartID, serialized by native Pack and UnPack.
 */
package com.welvaRen.network.protocol;

//批量获取CDK兑换码
public class TIgamePlusGetCDKIDListReq implements IPackUnPack {
    public long dwStartID;
    public long dwNum;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
