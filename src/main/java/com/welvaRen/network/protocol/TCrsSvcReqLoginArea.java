/*
 * Area login request that carries dwUin and the area id, a reason, channel and app ids, and a
 * device profile. The profile covers hardware and system strings, UUID, graphics version and
 * renderer, screen size as longs, density as a float, CPU details and count, memory and network
 * strings, and version strings. Native Pack turns all of this into bytes.
 */
package com.welvaRen.network.protocol;

public class TCrsSvcReqLoginArea implements IPackUnPack {

	public long dwUin;
	public long dwAreaID;
	public int iReason;
	public String szAjCltVer;
	public int iChannel; // 渠道编号

	public long dwAppID;

	public String szHardVerInfo; // 硬件信息

	public String szUUID;

	public String szTermHardVer; // 硬件相关的信息
	public String szTermSoftVer; // 操作系统等信息

	public String szGLVersion;
	public String szGLRender;
	public long dwScreenX;
	public long dwScreenY;
	public float fDensity;
	public String szCpuType;
	public String szCpuHZ;
	public String szCpuHardware;
	public int iCpuCnt;
	public String szMemory;
	public String szNetwork;
	
	public String szTelecomOper;  //运营商
	public String szAppVer; //客户端版本号

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
