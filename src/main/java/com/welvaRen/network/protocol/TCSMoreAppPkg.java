/*
 * More-app message wrapper that pairs a TCSMoreAppPkgHead header with a TCSMoreAppPkgBody, with
 * native conversion to and from bytes.
 */
package com.welvaRen.network.protocol;

public class TCSMoreAppPkg implements IPackUnPack {
	public TCSMoreAppPkgHead stHeader;
	public TCSMoreAppPkgBody stBody;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
