/*
 * Ad service message that pairs a TCSADPkgHead header with a TCSADPkgBody body, converted to and
 * from bytes natively.
 */
package com.welvaRen.network.protocol;

public class TCSADPkg implements IPackUnPack {
	public TCSADPkgHead stHeader;
	public TCSADPkgBody stBody;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
