/*
 * Holds version info: an upgrade flag, an app URL, a version string and a description, all
 * serialised natively.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusVersionInfoStruct implements IPackUnPack {
	public int iUpgrade;
	public String szAppUrl;
	public String szVersion;
	public String szDesc;
	
	
	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);

}
