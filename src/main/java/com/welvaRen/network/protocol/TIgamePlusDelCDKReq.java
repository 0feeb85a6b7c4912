/*
 * Request with count dwNum and long array info, stored as two independent fields.
 */
package com.welvaRen.network.protocol;

//删除CDK兑换码
public class TIgamePlusDelCDKReq implements IPackUnPack {
    public long dwNum;
    public long[] info;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
