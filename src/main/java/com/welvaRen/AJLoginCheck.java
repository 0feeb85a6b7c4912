/*
 * Shows a login verification-code screen: it decodes the captcha image bytes passed in the
 * launching intent into an ImageView, and lets the user type the code and submit it through the
 * AJWLogin singleton. The activity registers itself with AJWLogin as the IRefreshVerifyCode
 * callback, so a new image (RefreshSuccess), a failed refresh (RefreshFailed) or a rejected code
 * (Refresh) is reported back here. The loading overlay layout doubles as a busy flag: while it is
 * VISIBLE, taps on the image, the submit button and the text box are ignored. onCreate must call
 * findViewById, getData, ShowCheckImage and setListener in that order, because each one uses
 * fields set by the one before.
 */
package com.welvaRen;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaRen.customItem.AJLoadingView;
import com.welvaRen.network.AJWLogin;
import com.welvaRen.network.IRefreshVerifyCode;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJMethodUtils;
import com.welvaRen.tools.AJTools;

public class AJLoginCheck extends Activity implements IRefreshVerifyCode {

	private ImageView AJLoginCheck_checkImageView; // 验证码图片
	private EditText AJLoginCheck_editText; // 验证码输入框
	private TextView AJLoginCheck_showTextview; // 显示字样的控件

	private TextView AJLoginCheck_clickShowTextView; // 显示点击更换字样的控件
	private ImageView AJLoginCheck_submitButton; // 提交按钮

	/**
	 * Encoded captcha image. It comes first from the IMAGEBYTE intent extra and is later replaced
	 * by RefreshSuccess; RefreshFailed redraws whatever is held here.
	 */
	private byte[] imageByte;

	protected LinearLayout aj_LoginCheck_loadingLayout = null;
	private View aj_Login_loadingView = null;
	
	/**
	 * Orientation chosen for this screen, taken from user config or measured from the device;
	 * onConfigurationChanged calls equals on it.
	 */
	private String screenOrientTag;
	
	/**
	 * Makes the entrance animation play once, on the first resume while a login is open, not on
	 * every return to the foreground.
	 */
	private boolean m_isFirstAppear = true;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//横屏还是竖屏
		screenOrientTag = AJUserConfig.getInstance().getOrientation();
		// A configured "portrait" or "landscape" value locks the screen and picks the matching
		// layout. Any other value, including null, uses the device's current orientation to pick
		// the layout without requesting an orientation.
		if ("portrait".equals(screenOrientTag)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "layout",
					"aj_login_checkimage_portrait"));
		} else if ("landscape".equals(screenOrientTag)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "layout",
					"aj_login_checkimage_landscape"));
		} else {
			screenOrientTag = AJTools.screenOrient(AJLoginCheck.this);
			if (screenOrientTag.equals("portrait")) {
				setContentView(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "layout",
						"aj_login_checkimage_portrait"));
			} else if (screenOrientTag.equals("landscape")) {
				setContentView(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "layout",
						"aj_login_checkimage_landscape"));
			}
		}

		findViewById();
		getData();
		ShowCheckImage();
		setListener();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Requests the locked orientation again whenever the device turns away from it. For
		// example, with screenOrientTag "portrait", a rotation to landscape requests portrait
		// again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (screenOrientTag.equals("portrait")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			if (screenOrientTag.equals("landscape")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}
	
	// 保存状态时直接关闭此界面
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Finishing here means the screen is never restored from saved state, since neither
		// imageByte nor the AJWLogin callback is written to outState.
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Hides any overlay left from an earlier submit so the inputs accept taps again, and
		// records this activity in AJGlobalInfo.currentActivity.
		closeLoading();
		AJGlobalInfo.currentActivity = this;
		// If the login is no longer open, the main login view is shown instead of animating this
		// screen.
		if (AJWLogin.GetInstance().IsOpen()) {
			if (m_isFirstAppear) {
				m_isFirstAppear = false;
				PlayAppearAnimation();
			}
		} else {
			AppleJuice.GetInstance().ShowLoginView();
		}
	}
	
	/**
	 * Fades in the mask behind the dialog and slides the dialog down from 300 pixels above its
	 * place, both over 400 ms; a view that is missing from the layout is skipped.
	 */
	private void PlayAppearAnimation() {
		// 打开背景
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
		alphaAnimation.setDuration(400); // animation time
		alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		View maskView = findViewById(AJTools
				.GetIDByName("aj_loginVerifycode_maskView"));
		if (maskView != null) {
			maskView.startAnimation(alphaAnimation);
		}
		// 打开主窗口
		View view = findViewById(AJTools
				.GetIDByName("aj_logincheck_loginLinearLayout"));
		if (view != null) {
			TranslateAnimation translateAni = new TranslateAnimation(0, 0,
					-300, 0);
			translateAni.setDuration(400);
			translateAni
					.setInterpolator(new AccelerateDecelerateInterpolator());
			view.startAnimation(translateAni);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AppleJuice.GetInstance().CheckApplicationActive();
	}

	public void onDestory() {
		super.onDestroy();
		release();
	}

	// 资源找寻
	private void findViewById() {
		// Ids are resolved by name through AJTools.reflectResouce on the class named in
		// AJGlobalInfo.game_R_className, so each name must exist in both the portrait and the
		// landscape layout.
		AJLoginCheck_showTextview = (TextView) findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_logincheck_showText"));
		aj_LoginCheck_loadingLayout = (LinearLayout) findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_logincheck_loadinglayout"));
		// 设置验证码提示语
		AJLoginCheck_showTextview.setText(AJGlobalInfo.loginCheckShow);
		AJLoginCheck_clickShowTextView = (TextView) findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_logincheck_checkText"));
		AJLoginCheck_clickShowTextView.setText(AJGlobalInfo.loginCheckClickShow);
		AJLoginCheck_checkImageView = (ImageView) findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_logincheck_checkImageView"));
		AJLoginCheck_editText = (EditText) findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_logincheck_checkEditText"));
		AJLoginCheck_submitButton = (ImageView) findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_login_loginImage"));
	}

	// 获取上一个跳转过来的intent
	private void getData() {
		// ShowCheckImage reads imageByte.length right after this, so the launching intent must
		// supply the IMAGEBYTE extra.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			imageByte = bundle.getByteArray("IMAGEBYTE");
		}
	}

	// 显示最新得到的验证码图片
	private void ShowCheckImage() {
		// decodeByteArray returns null for bytes that are not a decodable image, which leaves the
		// ImageView blank.
		Bitmap bm = BitmapFactory.decodeByteArray(imageByte, 0,
				imageByte.length);
		AJLoginCheck_checkImageView.setImageBitmap(bm);
	}

	// 刷新一次验证码
	private void refreshImage() {
		// 先显示提示图片
		AJLoginCheck_checkImageView.setImageResource(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "drawable", "aj_verificatetips"));
		// 向服务器请求新的验证码，结果通过回调刷新显示
		AJWLogin.GetInstance().RefreshImage();
	}

	// 设置监听
	private void setListener() {
		// Routes AJWLogin's verify-code results to this instance's RefreshSuccess, RefreshFailed
		// and Refresh.
		AJWLogin.GetInstance().SetInterface(this);
		if (AJLoginCheck_checkImageView != null) {
			AJLoginCheck_checkImageView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the image asks for a new code, except while a submit is in
							// progress.
							if (aj_LoginCheck_loadingLayout.getVisibility() != View.VISIBLE)
								refreshImage();
						}
					});
		}
		// 提交
		if (AJLoginCheck_submitButton != null) {
			AJLoginCheck_submitButton
					.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (aj_LoginCheck_loadingLayout.getVisibility() != View.VISIBLE) {
								// The input is trimmed, so a code made only of spaces counts as
								// empty and shows a toast without contacting the server.
								String userInputStr = AJLoginCheck_editText
										.getText().toString().trim();
								if (userInputStr == null
										|| userInputStr.equals("")) {
									AJTools.makeText(AJLoginCheck.this, "请输入验证码",
											Toast.LENGTH_SHORT).show();
									return;
								} else {
									// 请求网络
									AJWLogin.GetInstance()
											.AuthWithVerifyCode(
													userInputStr.getBytes());
									// The overlay appears after the request is sent and stays
									// until Refresh or the next onResume calls closeLoading;
									// RefreshSuccess does not close it.
									showLoading();
								}
							}
						}
					});
		}
		AJLoginCheck_editText.setOnTouchListener(new View.OnTouchListener() {
			// 避免登录时触摸到编辑框
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				// Returning true consumes the touch, so the field cannot be focused or edited
				// while the overlay is visible.
				if (aj_LoginCheck_loadingLayout.getVisibility() == View.VISIBLE) {
					return true;
				} else {
					return false;
				}
			}
		});
	}

	private void showLoading() {
		// The loading view is built and added once, then reused on later submits.
		if (aj_Login_loadingView == null) {
			aj_Login_loadingView = new AJLoadingView(AJLoginCheck.this,
					"平台登录中...").getView();
			aj_LoginCheck_loadingLayout.addView(aj_Login_loadingView);
		}
		aj_LoginCheck_loadingLayout.setVisibility(View.VISIBLE);
		// Alpha 100 of 255 gives a translucent dark backdrop; closeLoading sets alpha 0, making
		// the layout fully transparent as well as invisible.
		aj_LoginCheck_loadingLayout.setBackgroundColor(Color.argb(100, 0, 0, 0));
	}

	public void closeLoading() {
		aj_LoginCheck_loadingLayout.setVisibility(View.INVISIBLE);
		aj_LoginCheck_loadingLayout.setBackgroundColor(Color.argb(0, 0, 255, 0));
	}

	/**
	 * On back, AJWLogin is told the login was cancelled, and false is returned without calling
	 * super; every other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// 捕获返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 通知登录方法该返回消息
			AJWLogin.GetInstance().HandleLoginCancelled();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void RefreshSuccess(byte[] newImageByte) {
		// Clears the code typed for the old image before the new one is shown.
		AJLoginCheck_editText.setText("");
		imageByte = newImageByte;
		// 显示验证码图片
		ShowCheckImage();
	}

	/**
	 * Replaces the placeholder set by refreshImage with the image already held, which stays the
	 * one to type.
	 */
	@Override
	public void RefreshFailed() {
		// 刷新界面，显示现有的图片
		ShowCheckImage();
	}

	/**
	 * Called when a submitted code is rejected. It shows a toast by calling ShowToastTips on
	 * AppleJuice through AJMethodUtils.performSelector, drops the overlay, then requests a new
	 * image, whose arrival clears the input through RefreshSuccess.
	 */
	@Override
	public void Refresh() {
		// 刷新验证码逻辑
		AJMethodUtils.performSelector(AppleJuice.GetInstance(),
				"ShowToastTips", "输入验证码有误，请重试");
		closeLoading();
		AJLoginCheck.this.refreshImage();
	}

	/**
	 * Drops this activity's references to its views.
	 */
	private void release() {
		if (AJLoginCheck_checkImageView != null) {
			AJLoginCheck_checkImageView = null;
		}
		if (AJLoginCheck_editText != null) {
			AJLoginCheck_editText = null;
		}
		if (AJLoginCheck_showTextview != null) {
			AJLoginCheck_showTextview = null;
		}
		if (AJLoginCheck_clickShowTextView != null) {
			AJLoginCheck_clickShowTextView = null;
		}
		if (AJLoginCheck_submitButton != null) {
			AJLoginCheck_submitButton = null;
		}
		if (aj_LoginCheck_loadingLayout != null) {
			aj_LoginCheck_loadingLayout = null;
		}
	}
}
