/*
 * Opens the feedback screen by asking the AppleJuice singleton to launch it.
 */
package com.welvaRen.api;

import com.welvaRen.AppleJuice;

public class AJFeedbackService {
		
    /**
     * 进入反馈页面
     */
	public static void launchFeedBackActivity(){
		AppleJuice.GetInstance().LaunchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJFeedBack);
	}
}
