/*
 * Response with a TCrsSvcResponseHead and one int flag whose values are listed on the field.
 */
package com.welvaRen.network.protocol;

//用户玩游戏情况
public class TIgamePlusCheckGameRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult ;
    // 游戏标志（0：未玩过，1：玩过且通过平台登录，2：玩过但未通过平台登录）
    public int iGameFlag;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
