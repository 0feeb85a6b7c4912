/*
 * Shows a loading screen while it asks the server whether the current user has the microblog
 * feature open, then closes itself and acts on the answer. The "blogtype" extra read in onCreate
 * picks the follow-up. Values 0 and 1 open an editable or a non-editable share page, 2 sends a
 * follow request for AJMicroblogService.uimArray, and 3 asks AJMicroblogService for follow status.
 * The follow-up screens, dialogs and toasts appear on AJGlobalInfo.currentActivity or
 * AJMicroblogService.mActivity, not on this activity, which has finished by then.
 */
package com.welvaRen.blog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJMicroblogService;
import com.welvaRen.customItem.AJLoadingView;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusAddTwitterAtteRes;
import com.welvaRen.network.protocol.TIgamePlusGetTwitterStatusRes;
import com.welvaRen.network.requests.AJBlogRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJMethodUtils;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.AJHomePage;
import com.welvaRen.ui.AJHonorActivity;
import com.welvaRen.ui.AJRankActivity;

import java.util.HashMap;

public class AJBlogStateCheckActivity extends Activity{
	private LinearLayout aj_Login_loadingLayout;
	private View aj_AutoLogin_loadingView;
	/**
	 * Lets onResume send the status request only once; any later resume closes the activity
	 * instead.
	 */
	private boolean firstTime = true;
	/**
	 * Text for the loading view; it must be set before showLoading first builds that view.
	 */
	private String showText;
    /**
     * Chooses the branch in HandleBlogUserStatus; it stays 0 when no extras are passed, so that
     * case behaves like blogtype 0.
     */
    private int blogType;
    /**
     * Id of the ActivityWillAppear call handed to sPerformSelector, kept so a back press can
     * cancel it; it is -1 until one is scheduled.
     */
    int m_callMethodID = -1;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is looked up by name through the game's R class at run time.
        this.setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_login_autologin"));
        showText = "身份验证中...";
        getData();
        // findViewById must run here, before onResume, because showLoading adds its view to the
        // layout found there.
        findViewById();
	}
	
	
	private void getData(){
		Bundle extra = getIntent().getExtras();
		if (extra != null){
			blogType = extra.getInt("blogtype");
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if(firstTime){
			checkAction();
			firstTime = false;
		}
		else if(!firstTime) finish();
		// Only on the first launch view is ActivityWillAppear passed to sPerformSelector with 0.4,
		// and the flag is cleared so it is not scheduled again.
		if (AppleJuice.GetInstance().m_firstLaunchView) {
			m_callMethodID = AJMethodUtils.sPerformSelector(AppleJuice.GetInstance(), "ActivityWillAppear",
					0.4f);
			AppleJuice.GetInstance().m_firstLaunchView = false;
		}
	}
	private void checkAction(){
		showLoading();
		// The status request runs asynchronously, and its result arrives in HandleBlogUserStatus.
		AJBlogRequest.RequestTwitterStatusReq(AppleJuice.GetInstance().m_Uin, new IRequestCallBack(){

			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleBlogUserStatus(retMap);
			}});
	}

	private void HandleBlogUserStatus(HashMap<String, Object> retMap){
		TIgamePlusGetTwitterStatusRes resp = new TIgamePlusGetTwitterStatusRes();
		int nRetCode = AJNetworkUtils.ProccessRetMap(retMap, resp);
		// A non-zero code means the response could not be read into resp, so the user gets a
		// network error toast and the screen closes.
		if (nRetCode != 0){
			ShowToastTips("网络连接有误，请稍候再试");
			finish();
		}else{
			// The activity finishes before the follow-up starts, so later screens are launched
			// from AJGlobalInfo.currentActivity rather than from this activity.
			finish();
			int m_blogUserStatus = resp.iStatus;
			if (blogType == 0){
				// Status 1 means the feature is open; any other value leads to the prompt in the
				// else branch.
				if (m_blogUserStatus == 1){
					Intent intent = new Intent();
					intent.setClass(AJGlobalInfo.currentActivity,AJBlogEditShare.class);
					intent.putExtra("appID", AppleJuice.GetInstance().m_gameID);
					intent.putExtra("singlePage", true);
					AJGlobalInfo.currentActivity.startActivity(intent);
				}else {
					// When the current screen is the honor or rank page, the prompt with the link
					// goes there. Otherwise it goes to AJMicroblogService.mActivity, and a plain
					// toast is the fallback when that is null.
					Class<?> clazz = AJGlobalInfo.currentActivity.getClass();
					if(clazz == AJHonorActivity.class || clazz == AJRankActivity.class){
						AJTools.showLinkDialog(AJGlobalInfo.currentActivity, "对不起，您需要开通微博功能,马上就开通吗?", AJGlobalInfo.mBlogUrl);
					}else{
						if(AJMicroblogService.mActivity!=null){
							AJTools.showLinkDialog(AJMicroblogService.mActivity, "对不起，您需要开通微博功能,马上就开通吗?", AJGlobalInfo.mBlogUrl);
						}else{
							ShowToastTips("对不起，您需要开通微博功能");
						}
					}
				}
			}else if (blogType == 1){
				if (m_blogUserStatus == 1){
					Intent intent = new Intent();
					intent.setClass(AJGlobalInfo.currentActivity,AJBlogNoEditShare.class);
					intent.putExtra("appID", AppleJuice.GetInstance().m_gameID);
					intent.putExtra("singlePage", true);
					AJGlobalInfo.currentActivity.startActivity(intent);
				}else {
					Class<?> clazz = AJGlobalInfo.currentActivity.getClass();
					if(clazz == AJHonorActivity.class || clazz == AJRankActivity.class){
						AJTools.showLinkDialog(AJGlobalInfo.currentActivity, "对不起，您需要开通微博功能,马上就开通吗?", AJGlobalInfo.mBlogUrl);
					}else{
						if(AJMicroblogService.mActivity!=null){
							AJTools.showLinkDialog(AJMicroblogService.mActivity, "对不起，您需要开通微博功能,马上就开通吗?", AJGlobalInfo.mBlogUrl);
						}else{
							ShowToastTips("对不起，您需要开通微博功能");
						}
					}
				}
		    }else if (blogType == 2){
				if (m_blogUserStatus == 1){
					TIgamePlusAddTwitterAtteReqAction();
				}else {
					Class<?> clazz = AJGlobalInfo.currentActivity.getClass();
					if(clazz == AJHonorActivity.class || clazz == AJRankActivity.class){
						AJTools.showLinkDialog(AJGlobalInfo.currentActivity, "对不起，您需要开通微博功能,马上就开通吗?", AJGlobalInfo.mBlogUrl);
					}else{
						if(AJMicroblogService.mActivity!=null){
							AJTools.showLinkDialog(AJMicroblogService.mActivity, "对不起，您需要开通微博功能,马上就开通吗?", AJGlobalInfo.mBlogUrl);
						}else{
							ShowToastTips("对不起，您需要开通微博功能");
						}
					}
				}
		    }else if (blogType == 3){
		    	AJMicroblogService.TIgamePlusGetFollowStatusReqAction(AJMicroblogService.uimArray);
		    }
		}
	}
	
	private void TIgamePlusAddTwitterAtteReqAction(){
		// Marks the global blog state as checking before the follow request goes out; the request
		// carries both the count and the ids of uimArray.
		AppleJuice.GetInstance().SetBlogState(AppleJuice.AJBlogStatus.AJBlogCheck);
		AJBlogRequest.TIgamePlusAddTwitterAtteReq(AJMicroblogService.uimArray.length, AJMicroblogService.uimArray, 
				new IRequestCallBack(){

					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleAddListenMicroblog(retMap);
					}});
	}
	

	private void HandleAddListenMicroblog(HashMap<String, Object> retMap){
		TIgamePlusAddTwitterAtteRes resq = new TIgamePlusAddTwitterAtteRes();
		// Success needs both a zero code from ProccessRetMap and stResult.iRet equal to 0. The
		// toasts use AppleJuice's stored context, since this activity has already called finish.
		int nRetCode = AJNetworkUtils.ProccessRetMap(retMap, resq);
		if (nRetCode != 0){
			Toast.makeText(AppleJuice.GetInstance().m_context, "收听失败，请稍候再试!", Toast.LENGTH_SHORT).show();
		}
		else{
			if (resq.stResult.iRet == 0){
				Toast.makeText(AppleJuice.GetInstance().m_context, "收听成功!", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(AppleJuice.GetInstance().m_context, "收听失败，请稍候再试!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	
	
	private void findViewById() {
		aj_Login_loadingLayout = (LinearLayout) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_autologin_loadinglayout"));
	}
	
	
	
	private void showLoading(){
		// The loading view is built and added only once; later calls just make the layout visible
		// again.
		if(aj_AutoLogin_loadingView==null){
			aj_AutoLogin_loadingView = new AJLoadingView(this, showText).getView();
			aj_Login_loadingLayout.addView(aj_AutoLogin_loadingView);
		}
		aj_Login_loadingLayout.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// A back press removes this screen from the pushed-activity list. If the screen was
			// opened with WithHomePage, the home page is reopened with request set. Otherwise,
			// when no pushed screens remain, the pending ActivityWillAppear call is cancelled and
			// ActivityWillDisappear runs.
			boolean withHomePage = getIntent().getBooleanExtra("WithHomePage", false);
			AJGlobalInfo.m_pushedActivities.remove(this);
			if(withHomePage){
				Intent intent = new Intent();
				intent.setClass(this, AJHomePage.class);
				intent.putExtra("request", true);
				startActivity(intent);
			}
			else if(AJGlobalInfo.m_pushedActivities.size()==0) {
				AJMethodUtils.sCancelPerformSelector(m_callMethodID);
				AppleJuice.GetInstance().ActivityWillDisappear();
			}
			finish();
		}
		else {
			// Keys other than back keep the default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public void ShowToastTips(String info){
		// The toast uses AJGlobalInfo.currentActivity's context, which is used even after this
		// screen has finished.
		Toast toast = Toast.makeText(AJGlobalInfo.currentActivity, info, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	
}
