/*
 * Holds one name/value string pair, the element type of the parameter array in the tips request.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusTipsPara implements IPackUnPack{

    public String szParaName;
    public String szParaValue;
	
	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);
}
