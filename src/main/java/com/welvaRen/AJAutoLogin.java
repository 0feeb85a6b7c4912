/*
 * Shows a loading screen while login, authentication or the blog check runs, and closes itself on
 * resume once AppleJuice reports that none of those steps is still in progress. onCreate looks up
 * the layout by name, applies the orientation taken from AJUserConfig, picks the loading text from
 * the launching intent, finds the container and then adds the loading view. That order matters
 * because showLoading needs both the text and the container. While the screen stays open it is the
 * AJGlobalInfo current activity, and Back cancels the pending step.
 */
package com.welvaRen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.welvaRen.customItem.AJLoadingView;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.AJWLogin;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJLog;
import com.welvaRen.tools.AJTools;

/**
 * AJAutoLogin
 * 自动登录界面，用来显示登录时的loading界面
 *
 */
public class AJAutoLogin extends Activity {

    private LinearLayout         aj_Login_loadingLayout;
    private View                 aj_AutoLogin_loadingView;

    /**
     * Only 1 changes the text, to the identity-check message; any other value keeps the default.
     */
    private int                  showTextFlag; //显示loading文本的标志
    private String               showText; //loading的文本

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout ID is looked up by name in the game's R class, so aj_login_autologin must
        // exist among the host game's resources.
        setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_login_autologin"));
        // Any value other than portrait or landscape leaves the requested orientation unchanged.
        String screenOrientTag = AJUserConfig.getInstance().getOrientation();
        if("portrait".equals(screenOrientTag))
        {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if("landscape".equals(screenOrientTag))
        {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The default is set before getData so that getData overrides it only when the flag is 1.
        this.showText = "平台登录中...";
        getData();
        findViewById();
        showLoading();
    }

    private void getData()
    {
    	Intent intent = this.getIntent();
    	Bundle bundle = intent.getExtras();
    	if(bundle != null)
    	{
    		// getInt returns 0 when the key is absent, which keeps the default text.
    		showTextFlag = bundle.getInt("showTextFlag");
    		if(showTextFlag == 1)
    		{
    			this.showText = "身份验证中...";
    		}
    	}
    }

    @Override
	public void onResume(){
        super.onResume();
        // The screen stays open while any one of authoring, reauthoring, connecting or the blog
        // check is in progress; it finishes only when all four are over.
        if(    AppleJuice.GetInstance().GetAuthState() != AppleJuice.AJAuthState.AJAuthStateAuthoring
            && AppleJuice.GetInstance().GetAuthState() != AppleJuice.AJAuthState.AJAuthStateReauthoring
            && AppleJuice.GetInstance().GetLoginState() != AppleJuice.AJLoginState.AJLoginStateConnecting
            && AppleJuice.GetInstance().GetBlogStatus() != AppleJuice.AJBlogStatus.AJBlogCheck )
        {
        	AJLog.w("AJAutoLogin", "AJAutoLogin has already been closed");
        	finish();
        }
        else
        {
        	// Registered as the current activity only when it stays open, so a finishing instance
        	// never replaces the previous one.
        	AJGlobalInfo.currentActivity = this;
        }
    }

    @Override
	public void onStop(){
        super.onStop();
        AppleJuice.GetInstance().CheckApplicationActive();
    }

    private void findViewById(){
        aj_Login_loadingLayout = (LinearLayout)this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_autologin_loadinglayout"));
    }

    private void showLoading(){
        // The loading view is created once and then reused, so later calls only make the container
        // visible again.
        if (aj_AutoLogin_loadingView == null) {
        	AJLoadingView loadingView = new AJLoadingView(this, showText);
        	aj_AutoLogin_loadingView = loadingView.getView();
            aj_Login_loadingLayout.addView(aj_AutoLogin_loadingView);
        }
        aj_Login_loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// The connecting state takes precedence. Otherwise, Back cancels through AJWLogin only
    		// while not yet authorized, and an authorized user cancels nothing.
    		if (AppleJuice.GetInstance().GetLoginState() == AppleJuice.AJLoginState.AJLoginStateConnecting) {
    			AJTconndService.GetInstance().HandleLoginCancelled();
    		} else if(AppleJuice.GetInstance().GetAuthState() != AppleJuice.AJAuthState.AJAuthStateAuthorized){
    			AJWLogin.GetInstance().HandleLoginCancelled();
    		}
        }
    	// The key event is still passed to the superclass, so Back also gets its default handling.
    	return super.onKeyDown(keyCode, event);
    }
}
