/*
 * Count request for offline activities that uses the same filter, range and coordinate fields as
 * the batch query but has no paging fields.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetOfflineActNumReq implements IPackUnPack {
	public long dwFilter;			// 过滤条件
	
	public long dwRange;			// 范围
	public double dLongitude;			// 经度
	public double dLatitude;			// 纬度	
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
