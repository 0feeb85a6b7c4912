/*
 * Entry for one app: its id, name, icon, description, schema and URL strings, dwType, dwRecommend,
 * a URL for a large picture and dwIndex.
 */
package com.welvaRen.network.protocol;

public class TCSAppInfo implements IPackUnPack {
	public long dwAppID;
	public String szAppName;
	public String szIcon;
	public String szDesc;
	public String szSchema;
	public String szUrl;
	public long dwType;
	public long dwRecommend;
	public String szBigPicUrl;
	public long dwIndex;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
