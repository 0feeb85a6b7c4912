/*
 * Hosts the app's main web view in a screen with a menu, a thin progress bar and a loading overlay
 * that cycles random joke lines until the first page is ready. Intent extras pick the first page
 * (jumpUrl, then openUrl, then a playUrl shortcut whose sid and g_from parameters are rewritten),
 * and the portal index is the fallback. The WKWebView reports start, progress, finish and error
 * through the observer callbacks, which set isLoadingFinished and isTimeOut. A Timer started in
 * showLoading reads those flags and posts messages to the handler, which changes views on the UI
 * thread and reloads from cache only on timeout. The back key, the menu and double-press exit are
 * routed through the private onKeyDown, and file chooser results are turned into file URIs for the
 * stored upload callback.
 */
package com.garbelix.ledou.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelix.ledou.R;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.location.LocationManager;
import com.garbelix.ledou.engine.webview.UrlConstants;
import com.garbelix.ledou.engine.webview.WKWebView;
import com.garbelix.ledou.engine.webview.WebViewObsever;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.ui.base.MainMenu;
import com.garbelix.ledou.utils.LocalAssets;
import com.garbelix.ledou.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends BaseActivity implements WebViewObsever,View.OnTouchListener,UrlConstants {
	private static final String TAG = "WebViewActivity";
	/**
	 * Request code compared in onActivityResult; it is separate from the handler's message codes
	 * even though it shares the value 1 with LOADING_FINISH.
	 */
	public static final  int FILE_SELECTED=1;
	/**
	 * Public so code holding getHandler() can post it, with an optional ProgressDialog as msg.obj.
	 */
	public static final int CACHE_TOAST=4;
	public static final int REFRESH_UPDATE=5;
	private static final int LOADING_FINISH = 1;
	private static final int LOADING_SHOW_TEXT = 2;
	private static final int LOADING_TIME_OUT = 3;
	
	/**
	 * Worked timing: the flags are checked at 3000 ms. If loading is still unfinished, joke lines
	 * start at once and change every 3000 ms, and the timeout fires 12000 − 3000 = 9000 ms later,
	 * which is 12000 ms after start.
	 */
	private static final long MIN_SHOW_TIME=3000;//第一次显示等待的时间
	private static final long MAX_SHOW_TIME=12000;//从启动到载入超时的时间
	private static final long PER_SHOW_TIME=3000;//每次切换诙谐语的时间
	private static final long MAX_CLICK_TIME=4000;//双击的最大间隔时间
	/**
	 * Zero means no back press has been counted yet; doubleClick relies on this.
	 */
	private long firstClickTime;
	private long secondClickTime;
	
	/**
	 * Built as a field of the activity, so messages are handled on the thread that created the
	 * activity; Timer tasks post here instead of touching views directly.
	 */
	private Handler handler = new Handler() {// 接收消息
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logger.d(TAG,  "mHandler msg.what="+msg.what);
			if (msg.what == LOADING_FINISH) {
				loadingLayout.setVisibility(View.GONE);
				loadingPoints.stop();
			}else if(msg.what == LOADING_SHOW_TEXT){
				loadingText.setVisibility(View.VISIBLE);
				loadingText.setText(String.valueOf(msg.obj));
			}else if(msg.what == LOADING_TIME_OUT){
				// onLoadingFinish may clear isTimeOut before this message arrives, so the
				// cache-only reload runs only while the page is still unfinished.
				if(isTimeOut){
					String url=mWebView.getLoadingUrl();
					mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
					mWebView.loadUrl(url);
				}
				
			}else if(msg.what==CACHE_TOAST){
				// The sender may leave msg.obj null, so the dialog is dismissed only if it is
				// present; the toast is shown either way.
				ProgressDialog pDialog=(ProgressDialog)msg.obj;
				if(pDialog!=null){
					pDialog.dismiss();
				}
				Toast.makeText(WebViewActivity.this, getString(R.string.more_cache_toast), Toast.LENGTH_SHORT).show();
			}else if(msg.what==REFRESH_UPDATE){
				AppEngine.getInstance().isHasNewVersion();
			}
		}
	};
	
	
	private Drawable mProgressBar;
	private View mProgressView;
	/**
	 * Set from outside through setUploadMessage before a file chooser starts, then set back to
	 * null once onActivityResult has answered it.
	 */
	private ValueCallback<Uri> uploadMessage = null;
	private WKWebView mWebView=null;
	private MainMenu   mMainMenu;
	/**
	 * Written by the loading callbacks and read from the Timer thread in showLoading.
	 */
	private boolean    isLoadingFinished=false;//WebView是否载入完毕标志
	/**
	 * Set to true by the 3000 ms timer task if loading is unfinished and cleared by
	 * onLoadingFinish; it controls both the joke rotation and the cache-only fallback.
	 */
	private boolean    isTimeOut;//WebView超时还未载入完成标志
	private View       loadingLayout;//WebView正在加载的时候显示的布局，显示载入的诙谐语
	private AnimationDrawable   loadingPoints;//三个点
	private TextView   loadingText;//载入的诙谐语
	private String     errorPageTemplate;//错误显示的模板
    /**
     * True only while create runs, so only the first intent can pass true as the third loadUrl
     * argument; intents from onNewIntent cannot.
     */
    private boolean    isFirst;
    /**
     * Static, so the last chosen file URI is shared by every instance and by the static accessors.
     */
    private static Uri uri = null;
    private LinearLayout mWebViewLayout;//承载WebView的布局
	@Override
	public void create(Bundle savedInstanceState) {
		super.setContentView(R.layout.webview);
		// The CookieSyncManager instance must exist before onPause and onResume call getInstance.
		CookieSyncManager.createInstance(this);
		// Loads the error template before any load starts, since onLoadingError relies on it.
		loadErrorData();
		isFirst=true;
		mWebViewLayout=(LinearLayout)findViewById(R.id.webview_layout);
		mWebView=new WKWebView(this, this);
		mWebView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
		mWebViewLayout.addView(mWebView);
		mWebView.setOnTouchListener(this);

		mMainMenu=new MainMenu(this);
		((FrameLayout) findViewById(R.id.webview_menu)).addView(mMainMenu);

		// Sets up mProgressView and mProgressBar, which the loading callbacks use, before
		// handlerIntent starts the first load.
		setProgressBar();
		// 处理intent中的url
		handlerIntent(getIntent());
		showLoading();
		isFirst=false;
		Logger.d(TAG,  "----onCreate----");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handlerIntent(intent);
	}

	// 处理由消息或快捷方式进来的请求
	private void handlerIntent(Intent intent) {
		Bundle mBundle = intent.getExtras();
		if (mBundle != null) {
			Logger.d(TAG,  "[onStart] mBundle=" + mBundle);
			String jumpUrl=mBundle.getString("jumpUrl");
			if(jumpUrl!=null){
				mWebView.loadUrl(jumpUrl);
				return;
			}
			
			String openUrl = mBundle.getString("openUrl");
			if (openUrl != null) {
				String method = mBundle.getString("method");
				String target = mBundle.getString("target");
				String urlVars = mBundle.getString("urlVars");
				String action="";
				 // Only the openUrl branch defaults a missing action to ACTION_MAIN; the playUrl
				 // branch passes getAction() unchanged, which can be null.
				 if (intent.getAction() == null) {
	                    action = Intent.ACTION_MAIN;
	             } else {
	                    action = intent.getAction();
	                }
				Logger.d(TAG,  "----openUrl----url=" + openUrl);
				Logger.d(TAG,  "----openUrl----method=" + method);
				Logger.d(TAG,  "----openUrl----target=" + target);
				Logger.d(TAG,  "----openUrl----urlVars=" + urlVars);
				Logger.d(TAG,  "----openUrl----action=" + action);

				if (urlVars == null) {
					mWebView.loadUrl(action, openUrl, isFirst&&openUrl.contains("&fpmod=mrfpinternal"));
				} else if ("POST".equalsIgnoreCase(method)) {
					Logger.d(TAG,  "[handlerIntent] openUrl post");
				} else {
					// Example: "p?a=1" with urlVars "b=2" becomes "p?a=1&b=2", while "p" becomes
					// "p?b=2".
					String separator = openUrl.contains("?") ? "&" : "?";
					mWebView.loadUrl(action, openUrl + separator + urlVars, isFirst&&openUrl.contains("&fpmod=mrfpinternal"));
				}
				return;
			}
			
			String playUrl = mBundle.getString("playUrl");
			if (playUrl != null) {
				String action = intent.getAction();
                // 处理收藏的快捷方式里包含有cookie的情况
                String cookie=WKWebView.getCookie("sid");
                Logger.d("Sam", "run shortCut with sid=" + cookie);                
                // Only the first sid parameter is matched, but String.replace swaps every
                // identical occurrence. The whole matched text, name included, is replaced by the
                // value from getCookie, or by a fixed sid when there is no cookie.
                Pattern pattern = Pattern.compile("sid=[^&]*");
                Matcher matcher=pattern.matcher(playUrl);
                if(matcher.find()){
                	if(cookie==null){
                		Logger.i("Sam", "run shortCut without sid");
                		playUrl=playUrl.replace(matcher.group(), "sid=00");
                	}else{
                		Logger.i("Sam", "run shortCut with sid");
                		playUrl=playUrl.replace(matcher.group(), cookie);
                	}
                }
               
                // Any g_from value is overwritten. If none exists, one is appended with '&' even
                // when the URL has no '?'.
                pattern = Pattern.compile("g_from=[^&]*");
                matcher=pattern.matcher(playUrl);
                if(matcher.find()){
                	playUrl=playUrl.replace(matcher.group(0),"g_from=050");
                }else{
                	playUrl=(playUrl+"&g_from=050");
                }
                mWebView.loadUrl(action,playUrl,isFirst);
				return;
			}
		}
		// Releases whose version string starts with "1" get the non-mobile index; all others get
		// the mobile index with g_ut.
		if(Build.VERSION.RELEASE.startsWith("1")){
			mWebView.loadUrl("http://portal.example/index?g_from=050");
		}else{
			mWebView.loadUrl("http://m.portal.example/index?g_ut=3&g_from=050");
		}
		
	}

	/**
	 * 显示载入中的布局
	 */
	private void showLoading() {
		Logger.d(TAG,  "----showLoading----");
		// These views are looked up here rather than in create, so handler messages that use them
		// assume showLoading has already run.
		loadingLayout = findViewById(R.id.webview_loading);
		loadingPoints = (AnimationDrawable) ((ImageView) findViewById(R.id.loading_point))
				.getBackground();
		loadingText = (TextView) findViewById(R.id.loading_text);
		loadingLayout.setVisibility(View.VISIBLE);
		// 启动动画
		loadingLayout.post(new Runnable() {

			@Override
			public void run() {
				loadingPoints.start();
			}

		});
		//随机显示诙谐语
		final Timer timer = new Timer();
		final String[] showArrs=this.getResources().getStringArray(R.array.default_loading_text);
		final int showArrsLen=showArrs.length;
		// Records the indices already shown so that randomId never repeats a line during this
		// loading period.
		final List<Integer> showList=new ArrayList<Integer>();
		timer.schedule(new TimerTask() {
			public void run() {
				// Loading finished within MIN_SHOW_TIME, so the overlay is hidden at this first
				// check and nothing else is scheduled.
				if(isLoadingFinished){
					handler.sendEmptyMessage(LOADING_FINISH);
					timer.cancel();
				}else{
					// Set before the rotation is scheduled so that its first immediate run already
					// shows a line.
					isTimeOut=true;
					timer.schedule(new TimerTask() {
						public void run() {
							if(isTimeOut){
								int id=randomId(showArrsLen,showList);
								Message msg=Message.obtain();
								msg.obj=showArrs[id];
								msg.what=LOADING_SHOW_TEXT;
								handler.sendMessage(msg);
							}
						}
					}, 0,PER_SHOW_TIME);
					// Posts the timeout 9000 ms after this check and stops the rotation. The
					// overlay stays up until onLoadingFinish sends LOADING_FINISH.
					timer.schedule(new TimerTask() {
						public void run() {
							handler.sendEmptyMessage(LOADING_TIME_OUT);
							timer.cancel();
						}
					}, MAX_SHOW_TIME-PER_SHOW_TIME);
				}
			}

		}, MIN_SHOW_TIME);

	}

	/**
	 * 产生随机诙谐语的id
	 * @param len
	 *            诙谐语的数量
	 * @param list
	 *            已显示的诙谐语的id列表
	 * @return
	 */
	private int randomId(int len, List<Integer> list) {
		// Picks uniformly in [0, len) and retries recursively on an index already in list.
		// Example: len 3 and list {0, 2} accepts only 1, which is then added.
		Integer id = (int) (Math.random() * len);
		if (list.contains(id)) {
			return randomId(len, list);
		}
		list.add(id);
		return id;
	}


	private void setProgressBar() {
		mProgressView = findViewById(R.id.webview_browser_progress);
		// Layer 1 of the view's LayerDrawable background is used as the bar. The view is still
		// hidden here and only becomes visible in onLoadingStart.
		LayerDrawable ld = (LayerDrawable) mProgressView.getBackground();
		mProgressBar = ld.getDrawable(1);
		if (mProgressBar != null) {
			Rect rect = mProgressBar.getBounds();
			rect.left = 0;
			// The width may still be 0 before layout, so onLoadingProgress sets the bounds again
			// on every update.
			rect.right = mProgressView.getWidth();
			mProgressBar.setBounds(rect);
			mProgressBar.setLevel(1);
		}
		mProgressView.setVisibility(View.GONE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cookie syncing is paused while the screen is not in the foreground and resumed in
		// onResume.
		CookieSyncManager.getInstance().stopSync();
		Logger.d(TAG,  "----onActivityPause----");
	}

	@Override
	public void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
		// Runs on every resume, not only the first, because it just posts REFRESH_UPDATE.
		checkNewVersion();
		Logger.d(TAG,  "----onResume----");
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((LocationManager)AppEngine.getInstance().getManager((byte) 3)).stopLocation();
	}
	/**
	 * 加载首页，并根据载入状态停止载入或后退
	 * 
	 * @param v
	 */
	public void onClick(View v) {
		if(Build.VERSION.RELEASE.startsWith("1")){
			mWebView.loadUrl("http://portal.example/index?g_from=050");
		}else{
			mWebView.loadUrl("http://m.portal.example/index?g_ut=3&g_from=050");
		}
		
		// back
		if (!isLoadingFinished) {//如果WebView没有载入完毕
			if (mWebView != null) {
				mWebView.stopLoading();
			}
		} else {//WebView已经载入完毕
			// An about:blank entry is treated as the error page for a failed URL, so going back
			// from it is attempted only when two history steps exist.
			if (!isIndex() && mWebView.canGoBack()) {//如果为首页或者WebView无网络时载入的首页页面就不回退
				if(mWebView.getUrl().equals("about:blank")){
					if(mWebView.canGoBackOrForward(-2)){
						mWebView.goBack();
					}
				}else{
					mWebView.goBack();
				}
				
			} 
		}
	}

	/**
	 * 判断当前页面是否为首页
	 */
	private boolean isIndex() {
		// The desktop index counts as the index whatever its parameters. The mobile index counts
		// only if svt is absent or svt=index, and view is absent or view=recommend. On about:blank
		// the error URL from onLoadingError is checked instead, so "index?g_ut=3&view=detail" is
		// not the index.
		if (mWebView != null && mWebView.getUrl()!=null) {
			Logger.d("Sam",  "[isIndex]mWebView.getUrl()="+mWebView.getUrl());
			if (mWebView.getUrl().startsWith("http://portal.example/index")||
					(mWebView.getUrl().equals("about:blank")&&mWebView.getErrorUrl().startsWith("http://portal.example/index"))
					) {
				return true;
			} else if ((mWebView.getUrl().startsWith("http://m.portal.example/index")
					|| (mWebView.getUrl().equals("about:blank")&&mWebView.getErrorUrl().startsWith("http://m.portal.example/index")))
					&& (!mWebView.getUrl().contains("svt=") || mWebView.getUrl().contains("svt=index"))
					&&(!mWebView.getUrl().equals("about:blank")|| !mWebView.getErrorUrl().contains("svt=") || mWebView.getUrl().contains("svt=index"))
					&& (!mWebView.getUrl().contains("view=") || mWebView.getUrl().contains("view=recommend"))
					&&(!mWebView.getUrl().equals("about:blank") || !mWebView.getErrorUrl().contains("view=") || mWebView.getUrl().contains("view=recommend"))) {
				return true;
			}
		}
		return false;
	}

	private void onKeyDown() {
		// 如果正在载入，则退出程序
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			finish();
			AppEngine.getInstance().quitApplication();
			return ;
		}
		// 如果webView还没有初始化成功
		if (mWebView == null || mWebView.getUrl() == null) {
			doubleClick();
			return;
		}
		// 如果menu弹出,则关闭menu
		Logger.d(TAG,  "key back and url="+mWebView.getUrl());
		// An open menu takes the back press ahead of any navigation.
		if (mMainMenu.getMoreLayout().getVisibility() == View.VISIBLE) {
			mMainMenu.updateMore(false);
			return ;
		}
		
			// 在一级页面，连续两次点击退出
			if (isLoadingFinished&&(isIndex() || !mWebView.canGoBack() ||
					(mWebView.getUrl().equals("about:blank") && !mWebView.canGoBackOrForward(-2)))) {
				doubleClick();
			} else {//里面的各级页面
				// 点击返回按钮
				mMainMenu.getBackButton().performClick();
			}
		
	}

	/**
	 * 连续两次按返回键退出
	 */
	private void doubleClick() {
		// Example: a press at t=0 shows the toast, and a press at 2500 ms quits. A press at 5000
		// ms is more than 4000 ms after the first, so it becomes the new first press and shows the
		// toast again.
		if (firstClickTime == 0) {// 第一次点击
			firstClickTime = System.currentTimeMillis();
			Toast.makeText(this, R.string.webview_quit,
					Toast.LENGTH_LONG).show();

		} else {// 连续点击
			secondClickTime = System.currentTimeMillis();
			if ((secondClickTime - firstClickTime) > MAX_CLICK_TIME) {
				// 连续点击的间隔太长,当作是第一次点击
				firstClickTime = secondClickTime;
				Toast toast = Toast.makeText(WebViewActivity.this,
						R.string.webview_quit, Toast.LENGTH_LONG);
				toast.show();

			} else {// 真正的退出
				finish();
				AppEngine.getInstance().quitApplication();
			}
		}
	}
	
	public void checkNewVersion(){
		// Posts instead of calling so that the version check runs later on the handler's thread.
		handler.sendEmptyMessage(REFRESH_UPDATE);
	}
	public void loadUrl(String url){
		mWebView.loadUrl(url);
	}
	@Override
	public void onLoadingFinish() {
		Logger.i(TAG,  "----onLoadingFinish----");
		// Uses the back button object as a lock, shared only with onLoadingStart, so the flag and
		// the progress view change together.
		synchronized (mMainMenu.getBackButton()) {
			isLoadingFinished = true;
			mProgressView.setVisibility(View.GONE);
		}
		// Only a load that hit the timeout needs this: it hides the overlay, restores normal
		// caching after the cache-only fallback, and clears the flag to stop the rotation and the
		// pending reload.
		if(isTimeOut){
			handler.sendEmptyMessage(LOADING_FINISH);
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		    isTimeOut=false;
		}
		
	}
	
	@Override
	public void onLoadingProgress(int progress) {
		
		Logger.d(TAG,  "onProgressChanged progress=" + progress + " visibility=" + mProgressView.getVisibility());
		if (mProgressBar != null) {
			Rect rect = mProgressBar.getBounds();
			rect.left = 0;
			rect.right = mProgressView.getWidth();
			mProgressBar.setBounds(rect);
			// Drawable levels run from 0 to 10000, so progress 45 gives level 4500.
			mProgressBar.setLevel(progress * 100);
			// At 100 the level is reset and the bar hidden, ready for the next onLoadingStart.
			if(progress>=100 ){
				mProgressBar.setLevel(0);
				mProgressView.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onLoadingStart() {
		Logger.i(TAG,  "----notifyLoadingStart----");
		synchronized (mMainMenu.getBackButton()) {
			isLoadingFinished = false;
			mProgressView.setVisibility(View.VISIBLE);
		}

	}
	
	@Override
	public void onLoadingError(int errorCode, String description,
			String failingUrl) {
		// Stored so that isIndex can judge the failed page while the web view shows the error page
		// as about:blank.
		WKWebView.setErrorUrl(failingUrl);
		showErrorPage(errorCode,description);
	}
	/**
	 * 关闭当前的Activity
	 */
	@Override
	public void finishActivity(){
		finish();	
	}

	/* 
	 * 系统按键处理方法，重写以支持菜单的隐藏和连续点击退出功能
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onKeyDown();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {// 按下了菜单键
			// 控制菜单的显示或隐藏
			mMainMenu.updateMore(mMainMenu.getMoreLayout().getVisibility() == View.GONE);
		} 
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示WebView加载失败时的信息
	 * 
	 * @param errorNo
	 * @param errorDesc
	 */
	public void showErrorPage(int errorNo,String errorDesc) {
		String errorCause="";
		// Fills the ${errorDesc}, ${errorNo} and ${errorCause} placeholders; errorCause is always
		// empty. With a null base URL, the rest of this class treats about:blank as this page.
		String strErrorPage = errorPageTemplate.replaceAll("\\$\\{errorDesc\\}", errorDesc);
		strErrorPage = strErrorPage.replaceAll("\\$\\{errorNo\\}",
			String.valueOf(errorNo)).replaceAll("\\$\\{errorCause\\}",
				errorCause);

		mWebView.loadDataWithBaseURL(null, strErrorPage, "text/html",
				"utf-8", null);
	}

	public void loadErrorData() {
		BufferedReader reader=null;
		try {
			InputStream stream=LocalAssets.getLocalAssetsInput(this, "error.html");
			reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
			StringBuilder sb = new StringBuilder();
			String strLine = reader.readLine();
			// Lines are joined without line breaks. On failure the exception is logged and
			// errorPageTemplate keeps its earlier value.
			while (strLine != null) {
				sb.append(strLine);
				strLine = reader.readLine();
			}
			errorPageTemplate = sb.toString();
		} catch (Exception e) {
			Logger.w(TAG, "[loadErrorData] exception=" + e.getMessage());
		}finally{
			try {
				reader.close();
			} catch (Exception e) {
				Logger.w(TAG, "[loadErrorData] exception=" + e.getMessage());
			}
		}
	}

	/**
	 * 触摸WebView时关闭弹出的菜单
	 */

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mMainMenu.getMoreLayout().getVisibility() == View.VISIBLE) {
			mMainMenu.updateMore(false);
		}
		// Returning false lets the web view still handle the touch after the menu closes.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent intent){
		// Whenever a file request returns while a callback is waiting, setFile is called and the
		// callback is dropped, so the page always gets an answer.
		if (requestCode == FILE_SELECTED && uploadMessage != null) {
			   if (null != intent && resultCode == RESULT_OK) {
				   uri=intent.getData();
				   // Content URIs are resolved to a path through the MediaStore DATA column and
				   // turned into file URIs. Any lookup failure sends null.
				   if("content".equals(uri.getScheme())){
					Cursor actualimagecursor = null;
				 		try {  
			             String[] proj = { MediaStore.Images.Media.DATA };  
			             actualimagecursor = getContentResolver().query(uri,proj,null,null,null);  
			             int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
			             actualimagecursor.moveToFirst();  
			             String img_path = actualimagecursor.getString(actual_image_column_index);  
			             File file = new File(img_path);  
			             uri = Uri.fromFile(file);  
			        } catch (Exception e) {   
			        	Logger.w(TAG,"[onActivityResult] exception="+ e.getMessage());
			        	uri=null;
					}finally{
						if(actualimagecursor!=null)
							actualimagecursor.close();
					}
				   }else if(!"file".equals(uri.getScheme())){//非content,file类型资源
					    uri=null;
				   }
			        
				}
			Logger.d("Sam", "intent.getData()="+uri);
		   setFile(uri);
			uploadMessage = null;
			
		}
	}
	
	/**
	 * set Uri to file_choose button with java reflect
	 * @param fUri the result Uri 
	 */
	private void setFile(Uri fUri) {
		// Calls onReceiveValue(Uri) through reflection on the callback's runtime class. Any
		// failure is only logged, so the page gets no value.
		if (uploadMessage != null) {
			try {
				Class<?> c = uploadMessage.getClass();
				Method localMethod = c.getMethod("onReceiveValue", new Class[] { Uri.class });
				localMethod.setAccessible(true);
				localMethod.invoke(uploadMessage, new Object[] { fUri });
			} catch (Exception e) {
				Logger.w("Sam", "can't get onReceiveValue for ValueCallback<Uri>");
			}
		}
	}
	@Override
	public byte activityId() {
		return 1;
	}
	public static void setUri(Uri uri) {
		WebViewActivity.uri = uri;
	}
	/**
	 * Lets other classes post CACHE_TOAST or REFRESH_UPDATE to this screen.
	 */
	public Handler getHandler() {
		return handler;
	}
	public static Uri getUri() {
		return uri;
	}

	public ValueCallback<Uri> getUploadMessage() {
		return uploadMessage;
	}

	public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
		this.uploadMessage = uploadMessage;
	}

	
	
}
