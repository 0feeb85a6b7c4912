/*
 * Callback that hands the results of a finished request over as a map keyed by strings.
 */
package com.welvaRen.network;

import java.util.HashMap;

public interface IRequestCallBack
{
	void RequestFinished(HashMap<String, Object> backStrings);
}
