// Stand-in for the sign-in SDK (oicq.wlogin_sdk): only its debug log, which the SDK sample
// com.welvaRen.test.Start calls.
package oicq.wlogin_sdk.tools;

import android.util.Log;

public class util {
	public static void LOGD(String msg) {
		Log.d("wlogin_sdk", msg);
	}
}
