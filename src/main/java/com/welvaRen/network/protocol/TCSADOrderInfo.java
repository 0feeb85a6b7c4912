/*
 * Ad order entry holding ids, location, display, link and monitor strings, a reload time and an
 * array of resource records. Java does not tie dwResCount to the array length, so a caller filling
 * this object sets both values.
 */
package com.welvaRen.network.protocol;

public class TCSADOrderInfo implements IPackUnPack {
	public long dwCID;
	public long dwOrderID;
	public String szLoc;
	public String szDisplay;
	public String szLinkto;
	public String szMonitorURL;
	public long dwReloadtime;
	public TCSADResourceInfo astADResourceList[];
	public long dwResCount;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
