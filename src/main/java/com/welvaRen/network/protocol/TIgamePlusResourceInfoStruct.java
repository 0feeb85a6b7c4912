/*
 * Holds a resource's id, type, game id, name and picture string, which native code converts to and
 * from bytes.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusResourceInfoStruct implements IPackUnPack {
	public long dwId;
	public long dwType;
	public long dwGameId;
	public String szName;
	public String szPicture;
	@Override
	public native byte[] Pack();
	@Override
	public native int UnPack(byte[] bBuffer);
}
