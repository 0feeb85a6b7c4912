/*
 * Request holding a message id array with no separate count field.
 */
package com.welvaRen.network.protocol;

//删除发件信息
public class TIgamePlusDelMsgReq implements IPackUnPack {
    public long[] msgIdArray;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
