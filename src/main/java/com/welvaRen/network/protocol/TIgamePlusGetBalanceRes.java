/*
 * Response with result head, a long balance, the money type and an error message string.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetBalanceRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;
    public long dwBalance;
    public long dwMoneyType;
    public String szMsgErr;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
