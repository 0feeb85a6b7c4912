/*
 * A test activity that drives the AppleJuice services from a single screen of buttons. onCreate
 * initializes the AppleJuice singleton with this activity and registers the activity as delegate
 * with the auth, honor, microblog, application and SMS-invite services. It then adds a banner view
 * and wires the buttons to service calls. Results come back through the callback methods below,
 * which mostly log values read from the result map or show a toast. onDestroy calls Finish on the
 * same singleton, so the service lifetime is bracketed by this activity's onCreate and onDestroy.
 */
package com.welvaRen.test;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvaRen.AppleJuice;
import com.welvaRen.AppleJuice.AJLaunchRootViewOption;
import com.welvaRen.api.AJActivityService;
import com.welvaRen.api.AJApplicationService;
import com.welvaRen.api.AJAuthService;
import com.welvaRen.api.AJBannerService;
import com.welvaRen.api.AJFeedbackService;
import com.welvaRen.api.AJHonorService;
import com.welvaRen.api.AJInviteFriendsService;
import com.welvaRen.api.AJMicroblogService;
import com.welvaRen.api.AppleJuiceService;
import com.welvaRen.api.IApplicationCallBack;
import com.welvaRen.api.IAuthServiceCallBack;
import com.welvaRen.api.IBlogFollowCallBack;
import com.welvaRen.api.IBlogSendStateCallBack;
import com.welvaRen.api.IBlogTwitterUserInfoCallBack;
import com.welvaRen.api.IHonorServiceCallBack;
import com.welvaRen.api.IInviteContactPeopleCallBack;
import com.welvaRen.api.IRankServiceCallBack;
import com.welvaRen.api.IWithdrawServiceCallBack;
import com.welvaRen.network.AJWLogin;
import com.welvaRen.newsCenter.AJNewsCenterList;
import com.welvaRen.tools.AJLog;
import com.garbelix.ledou.R;

import java.util.HashMap;

import oicq.wlogin_sdk.tools.util;

/**
 * One object implements all nine callback interfaces, which is why onCreate can pass this to every
 * delegate setter instead of creating separate listener objects.
 */
public class Start extends Activity implements 
	IWithdrawServiceCallBack,IHonorServiceCallBack,IRankServiceCallBack,IAuthServiceCallBack,IInviteContactPeopleCallBack,IBlogFollowCallBack,IBlogSendStateCallBack,IApplicationCallBack,IBlogTwitterUserInfoCallBack
{
	
	private final String TAG = "TESTTAG";
	AJAuthService     ajInterFace;
	/**
	 * Container found in the layout that receives the banner view in onCreate.
	 */
	LinearLayout 	 linearLayout ; 
	/**
	 * Banner view returned by AJBannerService.getBanner, kept as a field after it is added to
	 * linearLayout.
	 */
	View view;
	View secondView;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call, otherwise every lookup below
		// returns null and the setOnClickListener calls throw.
		setContentView(R.layout.aj_simplelistitem);
		linearLayout = (LinearLayout)findViewById(R.id.bannerLl);
		// Runs before every other AppleJuice call, including getBackGroundImageBitmap, which later
		// reads resources through AppleJuice.GetInstance().GetContext().
		AppleJuice.Initialized(this);
		// Sets the SMS invitation text before inviteBt can open the invite view. SetSmsDelegate
		// then registers this activity for invite results.
		AJInviteFriendsService.InitSMSContent("你好，欢迎使用QQ餐厅", "QQ");
		AJInviteFriendsService.SetSmsDelegate(this);
		Button authBt = (Button)findViewById(R.id.auth);
		
		// Delegates are registered before any button can start a request, so results that arrive
		// later have this activity as their receiver.
		AJHonorService.SetDelegate(this);
		AJAuthService.SetDelegate(this);
		AJMicroblogService.setDeleGate(this);
		AJMicroblogService.setSendStateDeleGate(this);
		AJMicroblogService.setBlogTwitterUserInfoDeleGate(this);
		AJApplicationService.SetDeleget(this);
		
		// Literal sizing and option arguments are passed through as given. The returned view only
		// appears once it is added to linearLayout on the next line.
		view = AJBannerService.getBanner(this, this,480,200,1001L, 2, 1, true);
		linearLayout.addView(view);
		
		// 授权登录
		authBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The arguments are literal values passed through as given. The outcome is
					// reported to this activity's IAuthServiceCallBack methods, registered by
					// AJAuthService.SetDelegate above.
					AJAuthService.LaunchAuthView(true,16L,16);
				}
			});
		
		// 启动主界面
		Button launchMainUI = (Button) findViewById(R.id.launchMain);
		launchMainUI.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppleJuiceService.LaunchMainView();
			}
		});
		
		// 登出
		Button logoutBtn = (Button) findViewById(R.id.logOut);
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppleJuiceService.Logout();
			}
		});
		
		// 应用推荐
		Button applicationBt = (Button) findViewById(R.id.applicationbt);
		applicationBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AJApplicationService.LaunchApplicationView(1);
			}
		});
		
		// rank
		Button rankBt = (Button) findViewById(R.id.rankBt);
		rankBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The rank, honor and three combined buttons all call LaunchMainViewWithOption.
				// They differ only in the AJLaunchRootViewOption value that picks the starting
				// screen.
				AppleJuice.GetInstance().LaunchMainViewWithOption(AJLaunchRootViewOption.AJRankView);
			}
		});
		
		// honor
		Button honorBt = (Button) findViewById(R.id.honorBt);
		honorBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppleJuice.GetInstance().LaunchMainViewWithOption(AJLaunchRootViewOption.AJHonorView);
			}
		});
		
		
		
		Button inviteBt = (Button) findViewById(R.id.inviteBt);
		inviteBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Start.this is passed because the listener's own this is the anonymous
				// OnClickListener. The SMS text used here was set in onCreate.
				AJInviteFriendsService.LaunchInviteView(Start.this, 0);
			}
		});
	
		Button mainViewAndRankBt = (Button) findViewById(R.id.mainAndRankBt);
		mainViewAndRankBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppleJuice.GetInstance().LaunchMainViewWithOption(AJLaunchRootViewOption.AJMainViewAndRank);
			}
		});
		
		Button mainViewAndHonorBt = (Button) findViewById(R.id.mainAndHonor);
		mainViewAndHonorBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppleJuice.GetInstance().LaunchMainViewWithOption(AJLaunchRootViewOption.AJMainViewAndHonor);
			}
		});
		
		Button mainViewAndInviteBt = (Button) findViewById(R.id.mainAndInviteBt);
		mainViewAndInviteBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppleJuice.GetInstance().LaunchMainViewWithOption(AJLaunchRootViewOption.AJMainViewAndInvite);
			}
		});
		
		
		Button start_main_bokeshare_btn = (Button) findViewById(R.id.start_main_bokeshare_btn);
		start_main_bokeshare_btn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Both share buttons decode a fresh bitmap on every click. They differ only in the
				// mode argument (0 here, 1 below) and the text length. The send result comes back
				// through blogSendState.
				Bitmap bitmap= getBackGroundImageBitmap();
				AJMicroblogService.LaunchMicroblogView(Start.this,0, bitmap,"大家好，我正在玩QQ餐厅这是一款非常好玩的游戏，希望大家一起来玩哦这是一款非常好玩的游戏倒萨打扫打扫打扫打扫大家好，我正在玩QQ餐厅这是一款非常好玩的游戏，希望大家一起来玩哦这是一款非常好玩的游戏倒萨打扫打扫打扫打扫大家好，我正在玩QQ餐厅这是一款非常好玩的游戏，希望大家一起来玩哦这是一款非常好玩的游戏倒萨打扫打扫打扫打扫大家好，我正在玩QQ餐厅这是一款非常好玩的游戏，希望大家一起来玩哦这是一款非常好玩的游戏倒萨打扫打扫打扫打扫大家好，我正在玩QQ餐厅这是一款非常好玩的游戏，希望大家一起来玩哦这是一款非常好玩的游戏倒萨打扫打扫打扫打扫大家好，我正在玩QQ餐厅这是一款非常好玩的游戏，希望大家一起来玩哦这是一款非常好玩的游戏倒萨打扫打扫打扫打扫大家好，我正在玩QQ餐厅这是一款非常好玩的游戏，希望大家一起来玩哦这是一款非常好玩的游戏倒萨打扫打扫打扫打扫大家好，我正在玩QQ餐厅这是一款非常好玩的游戏，希望大家一起来玩哦这是一款非常好玩的游戏倒萨打扫打扫打扫打扫大家好，我正在玩QQ餐厅这是一款非常好玩的游戏，希望大家一起来玩哦这是一款非常好玩的游戏倒萨打扫打扫打扫打扫","dasdasddasdasdasdasdsad");
			}
		});
		
		Button start_main_bokeshareNoEdit_btn = (Button) findViewById(R.id.start_main_bokeshareNoEdit_btn);
		start_main_bokeshareNoEdit_btn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Bitmap bitmap= getBackGroundImageBitmap();			
				AJMicroblogService.LaunchMicroblogView(Start.this,1, bitmap,"大家好，我正在玩QQ餐厅，这是一款非常好玩的游戏，希望大家一起来玩哦","dasdasdasdasdasdas");
			}
		});
		
		Button start_main_bokeAdd = (Button) findViewById(R.id.start_main_bokeAdd);
		start_main_bokeAdd.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// AddListenMicroblog takes an array, so several ids can be sent in one call. Here
				// the array holds a single literal.
				long[] tempUimArray = {1575000142};
				AJMicroblogService.AddListenMicroblog(tempUimArray);
			}
		});
		
		Button start_main_bokeListen = (Button) findViewById(R.id.start_main_bokeListen);
		start_main_bokeListen.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				long[] tempUimArray = {1575000152,1575000154};
				// Follow status for both ids is reported to BlogFollowStatus, which reads ids and
				// statuses as parallel arrays.
				AJMicroblogService.GetFollowStatusStatus(tempUimArray);
				
			}
		});
		
		
		// 个人中心
		Button btnCenter = (Button) findViewById(R.id.test_center);
		btnCenter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AJActivityService.LaunchCenterView();
			}
			
		});
		
		
		
		Button closeBanner_bt = (Button) findViewById(R.id.closeBanner_bt);
		closeBanner_bt.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				AJBannerService.closeAllBanner();
			}
		});
		
		Button news_bt = (Button) findViewById(R.id.news_bt);
		news_bt.setOnClickListener(new OnClickListener() {
			
			
			public void onClick(View v) {
				
				// Opens the news list activity directly with an Intent rather than through a
				// service launcher. singlePage is passed as a boolean extra.
				Intent intent = new Intent(Start.this, AJNewsCenterList.class);
				intent.putExtra("singlePage", true);
				startActivity(intent);
			}
			
			
		});
		
		Button feedback = (Button)findViewById(R.id.feedback);
		feedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AJFeedbackService.launchFeedBackActivity();
			}
		});

		Button getAppVersionBt = (Button) findViewById(R.id.getAppVersionBt);
		getAppVersionBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// The check result is delivered to GetMoreAppVersion through the delegate set with
				// AJApplicationService.SetDeleget.
				AJApplicationService.CheckApplicationVersion();
			}
		});
		
		Button getBlogInfoBt = (Button) findViewById(R.id.getBlogInfoBt);
		getBlogInfoBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// The result arrives in ExchangeSigSuccess or ExchangeSigFailed on this activity.
				AJAuthService.ExchangeSig(16);
			}
		});
		
		Button registPushBt = (Button) findViewById(R.id.regist_push);
		registPushBt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The account comes from the m_account field of the AppleJuice singleton at click
				// time. The numeric ids, the notification drawable, package name, empty string and
				// this class name are forwarded as given.
				AJWLogin.GetInstance().getAJWLoginHelp().RegisterPush(AppleJuice.GetInstance().m_account, 2104321L, 1021l,0, R.drawable.aj_app_pbg,getPackageName(), "",Start.class.getName());
			}});
		
		Button startPush = (Button) findViewById(R.id.start_push);
		startPush.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Any exception from starting the push service is caught and only logged, so a
				// failed start leaves the activity running.
				try{
				AJWLogin.GetInstance().getAJWLoginHelp().InitPushService(1);
				}catch(Exception e){
					util.LOGD(e.toString());
				}
				
			}});
		
		Button unregistpush = (Button) findViewById(R.id.unregist_push);
		unregistpush.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		
		
	}
	//领取回调
	public void QueryBalanceSuccess(HashMap<String, Object> info) {
		
		
	}

	public void QueryBalanceFailed(HashMap<String, Object> errorInfo) {
		
		
	}

	/**
	 * Only the billNo and withdrawalAccount entries are read. The null check keeps a null map from
	 * throwing, and the casts require those entries to be a String and a Long.
	 */
	public void WithdrawBalanceSuccess(HashMap<String, Object> info) {
		if (info != null) {
			String billNo = (String) info.get("billNo");
			Long withdrawalAccount = (Long) info.get("withdrawalAccount");
		}
	
	}

	public void WithdrawBalanceFailed(HashMap<String, Object> errorInfo) {
		
		
	}

	public void ConfirmWithdrawSuccess(HashMap<String, Object> info) {
		
		
		
	}

	public void ConfirmWithdrawFailed(HashMap<String, Object> errorInfo) {
		
		
	}
	
	/**
	 * Decodes aj_top_shadow through the context held by the AppleJuice singleton on each call. The
	 * bitmap is handed straight to the microblog view and is not cached here.
	 */
	private Bitmap getBackGroundImageBitmap() {

    	Bitmap bm = BitmapFactory.decodeResource(AppleJuice.GetInstance().GetContext().getResources(), R.drawable.aj_top_shadow);
    	
    	return bm;
    }
	
	//荣誉与分数上报回调
	public void ReportHonorSuccess(HashMap<String, Object> info) {
		
		
	}

	public void ReportHonorFailed(HashMap<String, Object> errorInfo) {
		
		
	}

	public void ReportScoreSuccess(HashMap<String, Object> info) {
		// Only logs. The info map is not read.
		AJLog.d("report sec", "report sec");
		
	}

	public void ReportScoreFailed(HashMap<String, Object> errorInfo) {
		AJLog.d("report failed", "report failed");
		
	}
	//Rank游戏排行榜回调
	public void GetRankSuccess(HashMap<String, Object> info) {
		AJLog.d("GetRankSuccess", "GetRankSuccess");
		
	}

	public void GetRankFailed(HashMap<String, Object> errorInfo) {
		AJLog.d("GetRankFailed", "GetRankFailed");
		
	}

	public void AuthServiceSuccess(long Uin, HashMap<String, Object> authInfo) {
		
		
	}

	public void AuthServiceFailed(HashMap<String, Object> authInfo) {
		
	}
	
	public void AuthServiceCancelled() {
		// Cancellation is logged with the same text as a login failure, so the two cannot be told
		// apart in the log.
		AJLog.d("login fail", "login fail");
		
	}
	
	public void AuthServiceVerifyCode(byte[] verifyCode) {
		

	}

	public void RefreshVerifyCodeResult(HashMap<String, Object> verifyCodeInfo) {
		

	}
	
	@Override
	public void onResume() {
		super.onResume();
		AJLog.d("resume", "resume");
		
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with AppleJuice.Initialized in onCreate and runs after super.onDestroy has
		// completed.
		AppleJuice.GetInstance().Finish();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	public void AuthServiceNeedLogin() {
		
	}

	public void ExchangeSigSuccess(HashMap<String, Object> info) {
		
		AJLog.d("start", "ExchangeSigSuccess"); 
		// Expects the success map to hold a byte array under vKey. Only its length is logged; for
		// a 16-byte key, the log shows "16".
		byte[] vKey = (byte[])info.get("vKey");
		Log.w("换取票据vKey", vKey.length+"");
	}

	public void ExchangeSigFailed(HashMap<String, Object> info) {
		AJLog.d("start", "ExchangeSigFailed");
	}

	public void BlogFollowStatus(HashMap<String, Object> info) {
		long[] Uin = (long[])info.get("UinArray");
		long[] follow = (long[])info.get("FollowStatusArray");
		// Both arrays are indexed with the same i, so FollowStatusArray must be at least as long
		// as UinArray. For the two ids sent by start_main_bokeListen, two id/status pairs are
		// logged.
		for(int i=0;i<Uin.length;i++){
		Log.w("array", Uin[i]+"");
		Log.w("array1", follow[i]+"");
		}
	}

	public void InviteContactPeopleServiceSuccess(HashMap<String, Integer> map) {
		
	}

	public void blogSendState(HashMap<String, Object> info) {
		// String concatenation turns the SendState value into text, printing "null" when the key
		// is absent.
		Log.w("state", info.get("SendState")+"");
		
	}

	public void GetMoreAppVersion(HashMap<String, Object> info) {
		// Concatenating with an empty string and then parsing accepts an Integer or a numeric
		// String under checkResult. A value of 1 shows the update-needed toast and any other
		// number shows the no-update toast. A non-numeric value makes parseInt throw
		// NumberFormatException.
		int result = Integer.parseInt(info.get("checkResult")+"");
		if(result == 1){
			Toast.makeText(this, "当前更多应用需要更新", 1).show();
		}else {
			Toast.makeText(this, "当前更多应用不需要更新", 1).show();
		}
		
	}

	public void BlogTwitterUserInfo(HashMap<String, Object> info) {
		// Uses the same parse pattern as GetMoreAppVersion. Only responseCode 0 reads the three
		// arrays, which are treated as parallel: index i gives one entry's number, nickname and
		// account string, and the loop length comes from UinArray.
		int state = Integer.parseInt(info.get("responseCode")+"");
		if(state == 0){
			long[] qqArray = (long[])info.get("UinArray");
			String[] nickArray = (String[])info.get("NickArray");
			String[] accountArray = (String[])info.get("AccountArray");
			for(int i=0;i<qqArray.length;i++){
				Log.w("QQ号", qqArray[i]+"");
				Log.w("昵称", nickArray[i]+"");
				Log.w("帐号", accountArray[i]+"");
			}
		}
			
	}
	}
