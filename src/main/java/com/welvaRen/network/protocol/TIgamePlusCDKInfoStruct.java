/*
 * One CDK entry with ids, key, checkin time and location id; element type of
 * TIgamePlusGetCDKInfoListRes.astInfo.
 */
package com.welvaRen.network.protocol;

//CDK信息结构
public class TIgamePlusCDKInfoStruct implements IPackUnPack {
    public long dwID;
    public long dwActID;
    public long dwGID;
    public String szKey;
    public long dwCheckinTime;
    public long dwLocationID;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
