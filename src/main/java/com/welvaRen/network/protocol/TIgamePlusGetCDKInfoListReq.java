/*
 * Request carrying count dwNum and a long array info as separate fields.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetCDKInfoListReq implements IPackUnPack {
    public long dwNum;
    public long[] info;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
