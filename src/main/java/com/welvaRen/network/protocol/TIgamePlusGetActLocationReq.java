/*
 * Request for one dwActID near a double latitude and longitude, with range, start, count and a
 * location id.
 */
package com.welvaRen.network.protocol;

//请求分店
public class TIgamePlusGetActLocationReq implements IPackUnPack {
    public long dwActID;
    public double dLatitude;
    public double dLongitude;
    public long dwRange;
    public long dwStart;
    public long dwNum;
    public long dwLocationID;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
