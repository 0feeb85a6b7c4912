/*
 * Batch request starting at dwStartActID for dwNum entries, with query type, selector, start type
 * and filter codes, all held as longs.
 */
package com.welvaRen.network.protocol;

//批发活动
public class TIgamePlusGetActBatReq implements IPackUnPack {
    public long dwStartActID;
    public long dwNum;
    public long dwQueryType;
    public long dwTypeSelector;
    public long dwStartActType;
    public long dwFilter;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
