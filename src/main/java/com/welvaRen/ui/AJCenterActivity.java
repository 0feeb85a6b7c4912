/*
 * Hosts a full-screen WebView page with a bottom popup menu. onCreate builds everything in a fixed
 * order: the layout, the orientation from AJUserConfig, the WebView settings and clients, the
 * start URL from the intent extras, then the popup and its touch handlers, and finally it loads
 * the URL. The start URL may be wrapped in a login jump and always gets the screen size appended.
 * The menu key toggles the popup, the back key walks WebView history before closing, and the
 * popup's three entries close, reload or go forward. Every view and drawable is looked up by name
 * through AJTools.reflectResouce against AJGlobalInfo.game_R_className.
 */
package com.welvaRen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.welvaRen.AJUserConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

public class AJCenterActivity extends Activity
{
	
	/**
	 * Final URL loaded at the end of onCreate, built by InitUrl with aj_width and aj_height
	 * appended.
	 */
	private String   m_url;
	private WebView  m_webView;
	/**
	 * Pixel size filled in by getScreenSize and used only to tag the start URL.
	 */
	private int 	 m_screenWidth;
	private int 	 m_screenHeight;
	/**
	 * Bottom menu popup, created in initPopupWindow and shown or dismissed by the menu key.
	 */
	protected  PopupWindow pop;
	protected  View menuView;
	protected  ImageView menuExitImage;
	protected  ImageView menuRefreshImage;
	protected  ImageView menuGoImage;
	protected  RelativeLayout menuExitLayout;
	protected  RelativeLayout menuRefreshLayout;
	protected  RelativeLayout menuGoLayout;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout",
				  "aj_center"));

		// Any value other than portrait or landscape leaves the requested orientation unchanged.
		String orientation = AJUserConfig.getInstance().getOrientation();
	    if ("portrait".equals(orientation)) {
	      int params = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	      setRequestedOrientation(params);
	    } else if ("landscape".equals(orientation)) {
	      int params = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	      setRequestedOrientation(params);
	    }
		
		
		// Order matters: InitWidgets needs the content view, setMenuAction needs the menuView
		// created by initPopupWindow, and loadUrl needs both m_webView and m_url to be set.
		InitWidgets();
		InitUrl();
		initPopupWindow();
		setMenuAction();
		m_webView.loadUrl(m_url);
	}
	
	@Override
	protected void onResume(){
		
		super.onResume();
	}
	
	private void initPopupWindow() {

		menuView = getLayoutInflater().inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout",
				"aj_menu_center"), null);
		// A spec of 1 has zero mode bits, which is MeasureSpec.UNSPECIFIED, so the menu is
		// measured at its natural height; that height becomes the popup height while its width
		// fills the parent.
		menuView.measure(1, 1);
		pop = new PopupWindow(menuView, LayoutParams.FILL_PARENT,
				menuView.getMeasuredHeight());
		pop.setOutsideTouchable(true);
	}
	
	private void setMenuAction() {

		menuExitLayout = (RelativeLayout) menuView.findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_center_menu_exit_layout"));

		menuExitImage = (ImageView) menuView.findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_center_menu_exit_icon"));
		

		menuRefreshLayout = (RelativeLayout) menuView.findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_center_menu_refresh_layout"));

		menuRefreshImage = (ImageView) menuView.findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_center_menu_refresh_gameManager_icon"));

		menuGoLayout = (RelativeLayout) menuView.findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_enter_menu_go_layout"));

		menuGoImage = (ImageView) menuView.findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_enter_menu_go_icon"));

		
		// Each entry swaps its icon to the pressed drawable on ACTION_DOWN and back on UP or
		// CANCEL. It performs its action on both UP and CANCEL, so a cancelled gesture still
		// triggers it. Returning true keeps the rest of the gesture coming to this listener.
		menuExitLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					menuExitImage.setBackgroundResource(AJTools
							.reflectResouce(
									AJGlobalInfo.game_R_className,
									"drawable",
									"aj_menu_back_pressed"));
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {

					menuExitImage.setBackgroundResource(AJTools
							.reflectResouce(
									AJGlobalInfo.game_R_className,
									"drawable",
									"aj_menu_back"));
					// Closes the whole activity, not just the popup.
					finish();
				}

				return true;

			}
		});

		menuRefreshLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					menuRefreshImage.setBackgroundResource(AJTools
							.reflectResouce(
									AJGlobalInfo.game_R_className,
									"drawable",
									"aj_menu_refresh_pressed"));
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {

					menuRefreshImage.setBackgroundResource(AJTools
							.reflectResouce(
									AJGlobalInfo.game_R_className,
									"drawable",
									"aj_menu_refresh"));
					// Reloads the current page in place; the popup is not dismissed here.
					m_webView.reload();
				}

				return true;

			}
		});

		menuGoLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					menuGoImage.setBackgroundResource(AJTools
							.reflectResouce(
									AJGlobalInfo.game_R_className,
									"drawable",
									"aj_menu_go_pressed"));
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {

					menuGoImage.setBackgroundResource(AJTools
							.reflectResouce(
									AJGlobalInfo.game_R_className,
									"drawable",
									"aj_menu_go"));
					// Forward runs only when history allows it; otherwise the touch only restores
					// the icon.
					if (m_webView.canGoForward()) {
						m_webView.goForward();
					}					
				}

				return true;

			}
		});

	}
	
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent keyEvent){		
		// true marks the menu and back keys as consumed; every other key goes to the default
		// handling.
		boolean result = true;
		
		if (keyCoder == KeyEvent.KEYCODE_MENU) {
			if (!pop.isShowing()) {
		
				// The style is set and applied with update before each show. The popup is anchored
				// at the bottom-left of aj_center_layout with no offset.
				pop.setAnimationStyle(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "style", "aj_menu"));
				pop.update();
				pop.showAtLocation((View) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_center_layout")),
						Gravity.BOTTOM | Gravity.LEFT, 0, 0);

			
			} else {
				pop.dismiss();

			}
		} else if (keyCoder == KeyEvent.KEYCODE_BACK) {
			// Back walks the WebView history first and closes the activity only when there is no
			// earlier page.
			if (m_webView.canGoBack()) {
				m_webView.goBack();
			} else {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCoder, keyEvent);
		}
		
		return result;
	}
	
	private void InitWidgets()
	{
		m_webView = (WebView)findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
				  "aj_center_web_view"));
		// JavaScript, DOM storage and script-opened windows are enabled for the loaded page, and
		// zoom uses the built-in controls.
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.getSettings().setDomStorageEnabled(true); 
		m_webView.getSettings().setSupportZoom(true);
		m_webView.getSettings().setBuiltInZoomControls(true);
		m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		m_webView.setVerticalScrollBarEnabled(false);
		
		// Every navigation is loaded inside this same WebView and reported as handled, so links
		// never leave the activity.
		m_webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});
		
		// JavaScript alert() is shown as a native dialog with a fixed title and one confirm
		// button. The dialog is not cancelable, so the button is the only way out; it calls
		// result.confirm() to let the page's script continue. Returning true tells the WebView the
		// alert was handled here.
		m_webView.setWebChromeClient(new WebChromeClient(){
		       @Override
		       public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		       {
		         AlertDialog.Builder b = new AlertDialog.Builder(AJCenterActivity.this);
		         b.setTitle("提示").setMessage(message)
		         .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		        	 public void onClick(DialogInterface dialog, int which) {
		        		 result.confirm();
		        	 }
		         });
		         b.setCancelable(false);
		         b.create();
		         b.show();
		         return true;
		       }
		 });
	}	
	
	private void InitUrl()
	{		
		// With no extras the URL stays empty, and m_url ends up holding only the size parameters.
		String url = "";
		boolean isLogin = false;
		
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			url = extras.getString("url");
			isLogin = extras.getBoolean("isNeedLogin", false);
		}
		
		// With isNeedLogin set, the requested URL is percent-encoded by Uri.encode and passed as
		// the u1 parameter of a login jump URL. That URL also carries the current m_Uin and the
		// hex form of m_stWebSig.
		if(isLogin)
		{
			url = "https://ptlogin2.qq.com/jump?keyindex=19&clientuin="
					+ AppleJuice.GetInstance().m_Uin
					+ "&clientkey="
					+ bytesToHexString(AppleJuice.GetInstance().m_stWebSig)
					+ "&u1=" + Uri.encode(url);
		}
		
		getScreenSize();
		
		// The size parameters are joined with & when the URL already has a query and with ?
		// otherwise. For example, page?x=1 on a 720x1280 screen becomes
		// page?x=1&aj_width=720&aj_height=1280.
		if(url.contains("?"))
			m_url = url + "&aj_width=" + m_screenWidth + "&aj_height=" + m_screenHeight;
		else
			m_url = url + "?aj_width=" + m_screenWidth + "&aj_height=" + m_screenHeight;
	}
	
	/** 获取机器分辨率 */
	private void getScreenSize() {
		
		// Reads the display metrics of the context held by AppleJuice, not this activity's own
		// resources.
		DisplayMetrics dm = AppleJuice.GetInstance().GetContext().getResources().getDisplayMetrics();
		m_screenWidth = dm.widthPixels ;
		m_screenHeight = dm.heightPixels ;	
	}
	
	/** 转换二进制**/
	private String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		// Returns null for a null or empty array. Otherwise it returns two lowercase hex digits
		// per byte, in array order.
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes 255 and is
			// written ff rather than ffffffff.
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			// toHexString drops the leading zero, so values under 16 get one added: 10 gives a,
			// which is written 0a.
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}
}
