/*
 * Response holding a TCrsSvcResponseHead and the message id, converted to and from bytes natively.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusAddMsgRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;
    public long dwMsgId;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
