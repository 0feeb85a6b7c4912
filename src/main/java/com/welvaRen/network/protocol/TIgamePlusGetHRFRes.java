/*
 * Response with result head, rank value, order, iLinksType, rank name and id, dwReadyHonor and a
 * friend count.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetHRFRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;
    public int iRankvalue;
    public int iOrder;
    public int iLinksType;
    public String szRankName;
    public int iRankId;
    public long dwReadyHonor;	//that is flag
    public int iFriendCnt;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
