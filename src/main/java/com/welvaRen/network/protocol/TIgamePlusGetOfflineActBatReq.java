/*
 * Paged query for offline activities made of a query type, start and count, a filter, a range, and
 * a longitude and latitude held as doubles.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetOfflineActBatReq implements IPackUnPack {
	public long dwQueryType;		// 查询方式
	public long dwStart;
	public long dwNum;
	public long dwFilter;			// 过滤条件
	
	public long dwRange;			// 范围
	public double dLongitude;		// 经度
	public double dLatitude;		// 纬度
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
