/*
 * Request pairing a message id with a state value, serialized through native code.
 */
package com.welvaRen.network.protocol;

//编辑信息
public class TIgamePlusEditMsgReq implements IPackUnPack {
    public long dwMsgId;
    public long dwState;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
