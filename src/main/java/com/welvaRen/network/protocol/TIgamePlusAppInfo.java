/*
 * Holds one app's details: ids, publish and modify times, type codes, size, a float rating and
 * many text fields. It is the type of stAppInfo in TIgamePlusGetAppInfoRes, and like the other
 * protocol classes it converts to and from bytes only through native Pack and UnPack.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusAppInfo implements IPackUnPack {
    public long dwAppId;	//游戏id
    public long dwPubTime;	//发布时间
    public long dwModifyTime;	//修改时间
    public int iMainType;	//主分类
    public int iSubType;
    public int iAppSize;	//游戏大小
    public float fRating;	//游戏评分
    public String szAppName;	//游戏名称
    public String szChName;	//中文名
    public String szEngName;	//英文名
    public String szAppVer;	//游戏版本
    public String szAppScreen;	//屏幕信息
    public String szRunPlat;	//游戏相关
    public String szLanguage;
    public String szScreenDes;
    public String szAppStore;
    public String szDownWeb;
    public String szLlogourl;
    public String szBlogourl;
    public String szPubTrade;
    public String szDevTrade;
    public String szRemark;
    public String szPicList;
    public String szOffWeb;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
