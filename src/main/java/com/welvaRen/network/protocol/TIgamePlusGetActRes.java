/*
 * Response with a TCrsSvcResponseHead and a single TIgamePlusActInfoStruct, converted by native
 * code.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetActRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;
    public TIgamePlusActInfoStruct stInfo;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
