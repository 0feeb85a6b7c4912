/*
 * Callback that receives the raw bytes of a finished request, together with a separate int size
 * value.
 */
package com.welvaRen.network;

public interface IXmlRequestCallBack
{
	void RequestFinished(byte[] result,int size);
}
