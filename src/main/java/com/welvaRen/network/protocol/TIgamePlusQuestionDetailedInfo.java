/*
 * Holds the detail fields of one question record as public fields, which native Pack and UnPack
 * convert to and from bytes.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusQuestionDetailedInfo  implements IPackUnPack{

	public long dwSeqid;
	public String szCsid;
	public String szTitle;
	public String szDesc;
	public String szNote;
	public long dwClasstype;
	public long dwDealstatus;
	public String szDealft;
	public String szDealst;
	public String szNote2;
	
	
	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);

}
