/*
 * A single ad resource, made of a width, a height and a resource URL string, converted to and from
 * bytes natively.
 */
package com.welvaRen.network.protocol;

public class TCSADResourceInfo implements IPackUnPack {
	public long dwWidth;
	public long dwHeight;
	public String szResourceURL;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
