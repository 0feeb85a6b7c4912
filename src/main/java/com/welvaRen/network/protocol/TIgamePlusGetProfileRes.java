/*
 * Profile reply in which the result head comes first, followed by the AID, the registration time
 * and int stats, then a TIGamePlusUserReq and a TIGamePlusUserInfo object.
 */
package com.welvaRen.network.protocol;

/**
 * 拉取一个用户的资料返回
 * 
 */
public class TIgamePlusGetProfileRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult; 		// 错误信息
	public long dwAid;					 		// 用户的AID
	public long dwRegtime;						// 用户的注册时间
	public int   iTermtype;            	    	// 用户终端类型
	public int   iIntegral;						// 积分
	public int   iHonor;	                  	    // 荣誉值
	public int   iStutas;					    // 状态
	public int   iLevel;						// 等级
	
	public int   iLevelInter;
	/**
	 * Both nested objects default to null, so code that reads them must handle an unset reply.
	 */
	public TIGamePlusUserReq stUserReq; 	    // 用户拉取信息
    public TIGamePlusUserInfo stUserInfo;       // 用户资料

    public native byte[] Pack();
	public native int UnPack(byte[] raw);
	
}
