/*
 * One place with id, name, dwSuperior id, double latitude and longitude, and version; element type
 * of TIgamePlusGetGeographicalRes.astInfo.
 */
package com.welvaRen.network.protocol;

//地理位置结构
public class TIgamePlusGeographicalStruct implements IPackUnPack {
    public long dwId;
    public String szName;
    public long dwSuperior;
    public double dLatitude;
    public double dLongitude;
    public long dwVersion;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
