/*
 * Activity location made of dwLocationID, an address, coordinates stored as doubles, dwNum and an
 * array of location info records; dwNum is kept separate from the array's length.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusActLocationStruct implements IPackUnPack {

	public long dwLocationID;
	public String szAddress;
	public double dLongitude;
	public double dLatitude;
	public long dwNum;
	public TIgamePlusLocationInfoStruct astInfo[];

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
