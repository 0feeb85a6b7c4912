/*
 * Contract that the protocol structures implement: Pack returns a byte array, and UnPack accepts a
 * byte array and returns an int.
 */
package com.welvaRen.network.protocol;

public interface IPackUnPack {
	public byte[] Pack();

	public int UnPack(byte[] dataStr);
}
