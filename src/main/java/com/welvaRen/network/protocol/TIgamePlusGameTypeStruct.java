/*
 * One game type entry with name, color value and version; element type of
 * TIgamePlusGetGameTypeRes.astInfo.
 */
package com.welvaRen.network.protocol;

//游戏类型结构
public class TIgamePlusGameTypeStruct implements IPackUnPack {
    public long dwType;
    public String szName;
    public long dwColor;
    public long dwVersion;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
