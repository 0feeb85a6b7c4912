/*
 * Static entry points that forward to the AppleJuice singleton and the user config: setup,
 * teardown, delegate, game and channel ids, logout, and launching the root view with a chosen
 * option. Initialize hands the context to AppleJuice.Initialized, GetChannelID reads AJUserConfig,
 * and every other call goes through AppleJuice.GetInstance().
 */
package com.welvaRen.api;

import android.content.Context;

import com.welvaRen.AJUserConfig;
import com.welvaRen.AppleJuice;

public class AppleJuiceService {

	// 初始化
	public static void Initialize(Context context) {

		AppleJuice.Initialized(context);

	}

	// Finish
	public static void Finish() {

		AppleJuice.GetInstance().Finish();
	}

	// 设置代理
	public static void SetDelegate(IAppleJuiceCallBack delegate) {

		AppleJuice.GetInstance().SetDelegate(delegate);
	}

	// 获取GameID
	public static long GetGameID() {

		return AppleJuice.GetInstance().m_gameID;
	}

	public static int GetChannelID() {

		return AJUserConfig.getInstance().getChannelId();
	}

	// 启动水果机主界面
	public static void LaunchMainView() {

		// With no argument, the main view is launched.
		LaunchMainView(AJLaunchViewOption.AJMainView);
	}

	// 拉起主界面
	public static void LaunchMainView(AJLaunchViewOption launchOption) {

		// Each option maps to an AppleJuice root-view option; AJFeedBack matches no branch, so
		// nothing is launched for it.
		if (launchOption == AJLaunchViewOption.AJMainView) {

			AppleJuice
					.GetInstance()
					.LaunchMainViewWithOption(
							AppleJuice.AJLaunchRootViewOption.AJMainView);

		} else if (launchOption == AJLaunchViewOption.AJInviteView) {

			AppleJuice
					.GetInstance()
					.LaunchMainViewWithOption(
							AppleJuice.AJLaunchRootViewOption.AJMainViewAndInvite);

		} else if (launchOption == AJLaunchViewOption.AJHonorView) {

			AppleJuice
					.GetInstance()
					.LaunchMainViewWithOption(
							AppleJuice.AJLaunchRootViewOption.AJMainViewAndHonor);

		} else if (launchOption == AJLaunchViewOption.AJRankView) {

			AppleJuice
					.GetInstance()
					.LaunchMainViewWithOption(
							AppleJuice.AJLaunchRootViewOption.AJMainViewAndRank);
		}
	}

	public static void LaunchWebView(String url, boolean isNeedLogin) {

		// The URL and login flag are stored on the shared instance before the activity-center
		// launch is requested.
		AppleJuice.GetInstance().mIsNeedLogin = isNeedLogin;
		AppleJuice.GetInstance().mUrl = url;
		AppleJuice
				.GetInstance()
				.LaunchMainViewWithOption(
						AppleJuice.AJLaunchRootViewOption.AJActivityCenter);

	}

	// 主界面是否显示
	public static boolean IsMainViewDisplaying() {

		return AppleJuice.GetInstance().m_isMainViewDisplaying;
	}

	// 退出登陆
	public static void Logout() {

		AppleJuice.GetInstance().Logout();
	}

	// 启动水果机的那个界面
	public static enum AJLaunchViewOption {

		AJMainView, // 主界面
		AJHonorView, // 图鉴界面
		AJRankView, // 排行榜
		AJInviteView, // 推广界面
		AJFeedBack
		// 意见反馈
	}
}
