/*
 * Tag query with paging by start and count, a tag type, a sort order and a user number.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetTagReq implements IPackUnPack {
	public int iStart; // 起始位置
	public int iNum; // 请求标签个数
	public int iTagType; // 查询标签类型
	public int iSort; // 排序方式
	public long dwUin; // 号码

	public native byte[] Pack();

	public native int UnPack(byte[] raw);

}
