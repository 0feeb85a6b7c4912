/*
 * Request carrying just dwVersion, packed and unpacked by native code.
 */
package com.welvaRen.network.protocol;

//批发地点
public class TIgamePlusGetGeographicalReq implements IPackUnPack {
    public long dwVersion;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
