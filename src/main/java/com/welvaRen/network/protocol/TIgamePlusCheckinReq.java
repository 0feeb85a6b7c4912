/*
 * Request with dwActID plus double latitude and longitude, serialized by native Pack and UnPack.
 */
package com.welvaRen.network.protocol;

// 签到
public class TIgamePlusCheckinReq implements IPackUnPack {
    public long dwActID;
    public double dLatitude;
    public double dLongitude;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
