/*
 * Pairs a question type id with its description, which native Pack and UnPack convert.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusQuestionTypeInfo  implements IPackUnPack{

	public long dwId;
	public String szDesc;

	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);
}
