/*
 * One page of the more-app list: a result head, the server version, the start index, a total
 * count, a returned count and the app entries. dwRetCount and dwTotalCount are kept separate from
 * astAppLists.length.
 */
package com.welvaRen.network.protocol;

public class TCSMoreAppRes implements IPackUnPack {
	public TCSMoreAppResponseHead stResult;
	public long dwServerVer;
	public long dwStartIndex;
	public long dwTotalCount;
	public long dwRetCount;
	public TCSAppInfo astAppLists[];

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
