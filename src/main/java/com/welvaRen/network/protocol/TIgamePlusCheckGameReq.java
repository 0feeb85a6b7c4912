/*
 * Request naming a uin and a game id, serialized by native Pack and UnPack.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusCheckGameReq implements IPackUnPack {
    public long dwUin;
    public long dwGameId;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
