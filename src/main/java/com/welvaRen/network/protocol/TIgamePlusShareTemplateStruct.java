/*
 * Holds a game id with three template strings, which native Pack and UnPack convert.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusShareTemplateStruct implements IPackUnPack {

	public long dwGameId;
	public String szNewsTemplate;
	public String szTwitTemplate;
	public String szMsgTemplate;
	
	
	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);

}
