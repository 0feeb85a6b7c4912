/*
 * List request with uin, main and sub type, iStart and iNum, plus iHonorFlag and iRankFlag ints.
 */
package com.welvaRen.network.protocol;

//拉取APP列表
public class TIgamePlusGetAllAppReq implements IPackUnPack {
    public long dwUin;
    public int iMainType;
    public int iSubType;
    public int iStart;
    public int iNum;
    public int iHonorFlag;
    public int iRankFlag;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
