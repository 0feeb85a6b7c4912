/*
 * Runs the loading screen for one game's download. It reads the FlashInfo from the launching
 * Intent and either attaches to a download already running for that game or asks the
 * DownloadManager to start one. It then follows the task through the TaskObserver callbacks. Those
 * callbacks never touch views; they post messages to mHandler, which switches the layout through
 * setViewType, redraws the progress bar and, on completion, replaces this screen with
 * PlayerActivity. pluginStatus records the view on screen and decides what the shared button
 * listener does, downloadStatus tracks the download phase, and activityState holds back the player
 * launch while the screen is paused.
 */
package com.garbelix.ledou.ui;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import com.garbelix.ledou.R;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.download.DownloadManager;
import com.garbelix.ledou.engine.download.task.DownloadTask;
import com.garbelix.ledou.engine.download.task.Task;
import com.garbelix.ledou.engine.download.task.TaskObserver;
import com.garbelix.ledou.engine.flash.FlashTrack;
import com.garbelix.ledou.engine.statistics.StatisticsManager;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.ui.floatwin.FloatWinManager;
import com.garbelix.ledou.utils.LauncherUtil;
import com.garbelix.ledou.utils.Logger;
import com.garbelix.ledou.utils.PluginSDCardChecker;
import com.garbelix.ledou.utils.StringUtil;
import com.garbelix.ledou.utils.UrlUtility;

// 表现层---下载层界面
// 下载界面包括游戏中心界面下的下载内容,和首页各个专题下的游戏列表的下载内容
public class DownloadActivity extends BaseActivity implements TaskObserver {

	private static final String TAG = "DownloadActivity";

	// 界面布局中的元素
	// 最外面的一个布局元素
	private View downloadLayout = null;

	// 进度条下载中的进度显示
	private LinearLayout prepareLayout; // 准备下载界面布局的准备播放界面
	private LinearLayout tipsLayout; // 准备下载界面布局的准备播放界面的下载动画布局
	private ImageView tipsIcon; // 准备下载界面布局的准备播放界面的下载动画文件
	private TextView textTips; // 准备下载界面布局的准备播放界面加载中...文本
	private FrameLayout progressLayout; // 下载动画的progress 进度条布局
	private ImageView progressBottom; // 进度条底层框
	private ImageView progressTop; // 进度条覆盖层框
	private ImageView backstageImage; // "后台下载"图片。
	private TextView textProgress; // 显示下载进度文字
	private View textImageLayout; // 按钮布局
	private ImageView textcancel; // 暂停按钮
	private ImageView textcontinueLoad; // 继续加载按钮
	private ImageView textreload; // 重新加载按钮
	private TextView textAction; // 显示下载速度
	private TextView bottomTextTips; // 显示下一步操作的提示语
	private RelativeLayout rl;

	// 资源图片
	private Bitmap sIconAboveBitmap = null;
	private Animation am;
	private Bitmap barBitmap;

	// 下载动画用到的控制变量
	private String fileSize; // 文件总大小
	private String downloadedSize; // 已经下载的文件大小
	/**
	 * Cleared by onTaskProgress when it posts a progress message and set again by mHandler after
	 * that message is drawn, so at most one progress message is pending at any time.
	 */
	private boolean progressFlag = true; // 下载进度的下载位置进度显示标志位。当前一帧动画没绘制完成时，后续刷新指令不产生动作

	// 下载对象包括下载任务对象和下载管理器,获得下载任务和下载状态-progress/进入play/重新下载等
	private DownloadManager mDownloadManager;
	private DownloadTask mDownloadTask = null;
	private FlashInfo mFlashInfo;

	// 悬浮窗管理器
	private FloatWinManager mFloatWinManager = null;

	// 统计管理器
	private StatisticsManager mStatisticsManager;

	// logic flag
	private final byte VIEW_DOWNLOAD = 1;
	/**
	 * View codes stored in pluginStatus by setViewType. Only NULL, DOWNLOADING, DOWNLOAD_ERROR,
	 * DOWNLOAD_CANCEL and REDOWNLOAD rearrange the layout; the others are only recorded.
	 */
	private final byte VIEW_DOWNLOADING = 2;
	private final byte VIEW_DOWNLOAD_ERROR = 3;
	private final byte VIEW_PLAY = 4; // 准备播放
	private final byte VIEW_PLAY_CONTINUE = 5; // 状态行的继续
	private final byte VIEW_PLAYING = 6;
	private final byte VIEW_WAIT = 7;
	private final byte VIEW_REDOWNLOAD = 8;
	private final byte VIEW_NETWORK_CONNECT_FAILED = 9;
	public final byte VIEW_EXIT = 10; // 后台下载
	private final byte VIEW_DOWNLOAD_CANCEL = 11; // 取消下载
	private final byte VIEW_NULL = 12; // 除包含准备播放外的其他内容

	/**
	 * The last code given to setViewType, or VIEW_NETWORK_CONNECT_FAILED when mHandler sets it
	 * directly. tipsClick switches on it, and its starting value of -1 matches no case, so button
	 * presses do nothing before the first view is set.
	 */
	private int pluginStatus = -1;

	// --------------------Handler消息类型----------------
	private final int MSG_DOWNLOAD_COMPLETED = 0;
	/**
	 * Message codes for mHandler. The handler also accepts the raw codes -1 and 11, which this
	 * class never sends itself; mHandler is handed to startDownloadFlash.
	 */
	private final int MSG_DOWNLOAD_PROGRESS = 1;
	private final int MSG_DOWNLOAD_FAILD = 2;
	private final int MSG_DOWNLOAD_CREATE = 3;
	private final int MSG_FINISH_VIEW = 5;
	private final int MSG_RESUMETASKERROR = 12;

	/**
	 * Download phase: 0 before any message, then one of the STATUS_ codes. MSG_DOWNLOAD_CREATE
	 * sets STATUS_DOWNLOAD_START, and the first progress message after that rebuilds the
	 * downloading view and moves the phase to STATUS_DOWNLOAD_PROGRESS, so the layout is rebuilt
	 * only once per start.
	 */
	private int downloadStatus = 0;

	public final int STATUS_NO_PLUGIN = 201;
	public final int STATUS_HAS_PLUGIN = 202;
	public final int STATUS_DOWNLOAD_START = 203;
	public final int STATUS_DOWNLOAD_PROGRESS = 204;
	public final int STATUS_DOWNLOAD_SUCCEED = 205;
	public final int STATUS_DOWNLOAD_FAILED = 206;
	public final int STATUS_UPDATE = 207;
	public final int STATUS_UPDATE_FAILED = 208;
	public final int STATUS_DOWNLOAD_CANCEL = 209;

	/**
	 * showTips compares its argument with this exact text to decide whether to show the reload
	 * button.
	 */
	private final String ERROR_INFO_NETWORK_CONNECT_FAILED = "网络连接失败，请重试!";
	// 存储检测器
	private PluginSDCardChecker sdcardChecker = new PluginSDCardChecker();

	/**
	 * Set by create, onResume and onPause. downloadSucceed will not launch the player while this
	 * equals pauseStatus, and toPlayResume retries that launch when the screen returns.
	 */
	private int activityState = -1;
	private final int createStatus = 0;
	private final int resumeStatus = 1;
	private final int pauseStatus = 2;



	/**
	 * On API levels below 8 it first asks FlashTrack whether the game needs downloading; if not,
	 * it posts MSG_DOWNLOAD_COMPLETED and returns before any layout or receiver is set up. If
	 * parsing the SDK string fails, version stays 0 and takes this same path. Otherwise it
	 * inflates the layout, binds the views, starts or attaches to the download and listens for
	 * screen unlock.
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		activityState = createStatus;
		int version = 0;
		try {
			version = Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.d(TAG, "[=====] version=" + version);

		if (version < 8) {
			// 进入游戏的所有的入口类型都可以使用这个东西来获取
			FlashInfo flashInfo = (FlashInfo) getIntent().getExtras().get("key_flashInfo");
			mFlashInfo = flashInfo;
			Logger.d(TAG, "[=====] flashInfo=" + flashInfo);
			String packageName = UrlUtility.calcPath(flashInfo.flashUrl);

			boolean needDownloadSwf = FlashTrack.isNeedDownloadSwf(flashInfo.flashUrl, flashInfo.mainver, packageName);
			if (!needDownloadSwf) {
				Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_COMPLETED);
				mHandler.sendMessage(msg);
				return;
			}
		}

		setContentView(R.layout.downloadwindow);

		// Must run before initDownload, which shows tips or the preparing layout through the views
		// bound here.
		initRes();

		initDownload(getIntent());

		registerScreen();
	}

	/**
	 * Binds every view and wires the pause, continue and reload buttons to the shared tipsClick
	 * and the background button to backstageClick. It then loads the progress overlay and shows
	 * only the preparing layout. initAm runs first because the wheel icon is given the animation
	 * right after it is bound.
	 */
	void initRes() {
		initAm();

		downloadLayout = (RelativeLayout) findViewById(R.id.downloadwinlayout);

		prepareLayout = (LinearLayout) findViewById(R.id.prepareLayout); // 含有"准备播放"和“加载中-----------” 的布局
		tipsLayout = (LinearLayout) findViewById(R.id.tipsLayout);
		tipsIcon = (ImageView) findViewById(R.id.tipsIcon);
		tipsIcon.setAnimation(am);
		textTips = (TextView) findViewById(R.id.textTips);

		progressLayout = (FrameLayout) findViewById(R.id.progress_layout);
		progressBottom = (ImageView) findViewById(R.id.progress_bottom);
		progressTop = (ImageView) findViewById(R.id.progress_top);
		textProgress = (TextView) findViewById(R.id.textProgress);
		textImageLayout = findViewById(R.id.textImage_layout);

		textcancel = (ImageView) findViewById(R.id.textcancel);
		textcancel.setOnClickListener(tipsClick); // 暂停按钮点击事件
		textcontinueLoad = (ImageView) findViewById(R.id.textcontinue_load);
		textcontinueLoad.setOnClickListener(tipsClick); // 继续按钮点击事件
		textreload = (ImageView) findViewById(R.id.textreload);
		textreload.setOnClickListener(tipsClick); // 重新加载点击事件
		textAction = (TextView) findViewById(R.id.textAction); // 显示下载速度
		bottomTextTips = (TextView) findViewById(R.id.bottomTextTips);
		backstageImage = (ImageView) downloadLayout.findViewById(R.id.backstageImage);
		backstageImage.setOnClickListener(backstageClick); // 后台下载按钮点击事件

		// drawBar takes its size from this bitmap and draws nothing while it is null.
		if (sIconAboveBitmap == null) {
			sIconAboveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_top);
		}

		setViewType(VIEW_NULL); // 进入外面一层准备播放界面，没有内部的内容
	}

	/**
	 * Does nothing when the Intent has no key_flashInfo extra. Otherwise it fetches the managers,
	 * registers this activity as task observer, stops the floating window's listener and sends it
	 * message 10. It then either shows the storage checker's message through showTips or continues
	 * with the download flow.
	 */
	private void initDownload(Intent intent) {
		// 进入游戏中的所有入口当中拥有此东东,并可以从中获取FlashInfo对象
		if (intent.getExtras() != null && intent.getExtras().containsKey("key_flashInfo")) { // 如果Extras不为空,并且Extras里面具有flashInfo对象
			FlashInfo flashInfo = (FlashInfo) intent.getExtras().get("key_flashInfo"); // 获取flashInfo对象
			Logger.d(TAG, "[initDownload] flashInfo=" + flashInfo);
			mFlashInfo = flashInfo; // 保存flashinfo对象到本地
			mDownloadManager = (DownloadManager) AppEngine.getInstance().getManager((byte) 6); // 获取下载管理器
			mFloatWinManager = (FloatWinManager) AppEngine.getInstance().getManager((byte) 9); // 获得悬浮窗对象
			mStatisticsManager = (StatisticsManager) AppEngine.getInstance().getManager((byte) 1); // 获得统计插件对象
			mDownloadManager.addTaskObserver(this); // 添加task任务监听器
			mFloatWinManager.stopFloatWinListener(); // 停止悬浮窗监听器
			mFloatWinManager.sendFloatWinMsg(10); // 发送退出悬浮窗指令
			String check_SDCARD = sdcardChecker.checkResult(Environment.getExternalStorageState());
			if ("存储卡可用" != check_SDCARD) {
				showTips(check_SDCARD);
			} else {
				mDownloadManager.setFullScreenFlashInfo(mFlashInfo);
				showPrepareDownloadFlashWaitingTextInof();
				List<Integer> oList = mDownloadManager.getOngoingGameIdList(); // 拿到正在下载的任务id列表
				// The id derived from flashUrl is looked up in the manager's ongoing ids. A match
				// reuses the running task and shows its progress at once; otherwise
				// startDownloadFlash begins a new download, which reports back through mHandler
				// and the observer callbacks.
				if (oList.contains(Integer.valueOf(FlashInfo.getId(mFlashInfo.flashUrl)))) { // 如果正在下载的任务包含当前flashinfo，则取出该任务并显示下载进度
					mDownloadTask = mDownloadManager.getTask(Integer.valueOf(FlashInfo.getId(mFlashInfo.flashUrl)).intValue()); // 从下载列表中获取此游戏的下载task
					mDownloadManager.addTaskObserver(this);
					setViewType(VIEW_DOWNLOADING); // 设置下载进度界面
				} else {
					mDownloadManager.startDownloadFlash(mFlashInfo, mHandler);
				}
			}
		}
	}

	// 按钮及轮旋转布局初始化
	void initAm() {
		LinearInterpolator lin = new LinearInterpolator();
		// One full turn around the view's centre (half its own width and height) every 3000 ms, at
		// constant speed.
		am = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		am.setDuration(3000);
		// The wheel spins until clearAnimation is called.
		am.setRepeatCount(Animation.INFINITE);
		am.setInterpolator(lin);
	}

	/**
	 * Replaces the screen with a single message: the progress bar, size text, background button
	 * and hint line are hidden and the wheel stops. Only the network-failure text also shows the
	 * reload button. tips must not be null, because equals is called on it.
	 */
	void showTips(String tips) {
		downloadLayout.setVisibility(View.VISIBLE);
		prepareLayout.setVisibility(View.GONE);
		tipsLayout.setVisibility(View.VISIBLE);
		if (tips.equals(ERROR_INFO_NETWORK_CONNECT_FAILED)) {
			textImageLayout.setVisibility(View.VISIBLE);
			textreload.setVisibility(View.VISIBLE);
			textcancel.setVisibility(View.GONE);
			textcontinueLoad.setVisibility(View.GONE);
			tipsIcon.setVisibility(View.VISIBLE);
			tipsIcon.clearAnimation();
		} else {
			textImageLayout.setVisibility(View.GONE);
			tipsIcon.setVisibility(View.VISIBLE);
			tipsIcon.clearAnimation();
		}

		progressLayout.setVisibility(View.GONE); // 下载进度条
		textAction.setVisibility(View.GONE); // 显示下载速度
		textProgress.setVisibility(View.GONE);
		backstageImage.setVisibility(View.GONE); // 后台下载按钮
		bottomTextTips.setVisibility(View.GONE);
		textTips.setVisibility(View.VISIBLE); // 显示单个的内容
		textTips.setText(tips);
	}

	/* 显示“正在准备下载”动画 */
	private void showPrepareDownloadFlashWaitingTextInof() {
		// Shown while a start or resume is pending, until mHandler switches to the downloading
		// view. It leaves pluginStatus unchanged, so button presses keep acting on the previous
		// view.
		prepareLayout.setVisibility(View.VISIBLE);
		tipsLayout.setVisibility(View.GONE);
		backstageImage.setVisibility(View.GONE); // 后台下载按钮
		bottomTextTips.setVisibility(View.GONE);
	}

	/**
	 * Stores viewType in pluginStatus and arranges the layout for it; codes without layout work
	 * only make downloadLayout visible. The downloading, error and cancel cases read
	 * mFlashInfo.actionName to choose the back-key hint, so mFlashInfo must be set before them.
	 */
	void setViewType(int viewType) {
		downloadLayout.setVisibility(View.VISIBLE);
		pluginStatus = viewType;
		switch (viewType) {
		case VIEW_NULL:
			prepareLayout.setVisibility(View.VISIBLE);
			tipsLayout.setVisibility(View.GONE);
			break;
		case VIEW_DOWNLOAD:
			break;
		case VIEW_DOWNLOADING:
			prepareLayout.setVisibility(View.GONE); // 准备下载，或者准备播放布局
			tipsLayout.setVisibility(View.VISIBLE); // 下载动画布局
			tipsIcon.setVisibility(View.VISIBLE); // 旋转轮
			// Attached and started again because the error, cancel and tip views clear the
			// animation.
			tipsIcon.setAnimation(am);
			am.startNow();
			progressLayout.setVisibility(View.VISIBLE); // 进度条
			textProgress.setVisibility(View.VISIBLE); // 下载文字
			textImageLayout.setVisibility(View.VISIBLE); // 按钮部分布局
			textAction.setVisibility(View.GONE); // 显示下载速度
			Logger.d(TAG, "mFlashInfo.actionName = " + mFlashInfo.actionName);
			// Shortcut launches hide the backstage button; other launches show it.
			if ("com.garbelix.ledou.action.SHORTCUT".equals(mFlashInfo.actionName)
					|| "com.garbelix.ledou.action.FLASH_SHORTCUT".equals(mFlashInfo.actionName)) {
				backstageImage.setVisibility(View.GONE); // 后台下载按钮
			} else {
				backstageImage.setVisibility(View.VISIBLE);
			}
			textAction.setVisibility(View.GONE); // 显示下载速度
			bottomTextTips.setVisibility(View.VISIBLE);
			progressBottom.setImageResource(R.drawable.loading_bottom); // 下载进度条底部背景
			if (mFlashInfo != null) {
				textTips.setText(mFlashInfo.gameName + " " + "加载中..."); // 显示正在加载游戏XXX...
			}
			textreload.setVisibility(View.GONE); // 重新加载
			textcancel.setVisibility(View.VISIBLE); // 暂停
			textcontinueLoad.setVisibility(View.GONE); // 继续
			if ("com.garbelix.flash.action.MAIN".equals(mFlashInfo.actionName)) { // 当前是直接返回浏览器来加载游戏的
				bottomTextTips.setText("按返回键暂停下载并返回到浏览器"); // 按键提示语
			} else {
				bottomTextTips.setText("按返回键暂停下载"); // 哪个按键需要后台运行
			}

			// An attached task shows its sizes at once; a new task gets them from its first
			// progress message.
			if (mDownloadTask != null) {
				fileSize = StringUtil.getSizeString(mDownloadTask.getTotalSize()); // 取得文件大小
				downloadedSize = StringUtil.getSizeString(mDownloadTask.getDownloadedSize()); // 取得下载大小
				textProgress.setText("加载中  " + downloadedSize + "/" + fileSize);
			}
			break;
		case VIEW_DOWNLOAD_ERROR:
			prepareLayout.setVisibility(View.GONE);
			tipsLayout.setVisibility(View.VISIBLE);
			tipsIcon.setVisibility(View.VISIBLE);
			tipsIcon.clearAnimation();
			progressLayout.setVisibility(View.VISIBLE); // 进度条
			textProgress.setVisibility(View.VISIBLE); // 下载文字
			textImageLayout.setVisibility(View.VISIBLE); // 按钮部分布局
			textAction.setVisibility(View.GONE); // 显示下载速度
			backstageImage.setVisibility(View.GONE); // 后台下载按钮
			bottomTextTips.setVisibility(View.VISIBLE);
			textTips.setText("加载失败"); // 文本显示
			textreload.setVisibility(View.GONE);
			textcancel.setVisibility(View.GONE); // 暂停按钮
			textcontinueLoad.setVisibility(View.VISIBLE);

			if ("com.garbelix.flash.action.MAIN".equals(mFlashInfo.actionName)) { // 当前是直接返回浏览器来加载游戏的
				bottomTextTips.setText("按返回键返回到浏览器"); // 按键提示语
			} else {
				bottomTextTips.setText("按返回键暂停下载"); // 哪个按键需要后台运行
			}
			break;
		case VIEW_DOWNLOAD_CANCEL:
			prepareLayout.setVisibility(View.GONE);
			tipsLayout.setVisibility(View.VISIBLE);
			tipsIcon.setVisibility(View.VISIBLE);
			tipsIcon.clearAnimation();
			progressLayout.setVisibility(View.VISIBLE); // 进度条
			textProgress.setVisibility(View.VISIBLE); // 下载文字
			textImageLayout.setVisibility(View.VISIBLE); // 按钮部分布局
			textAction.setVisibility(View.GONE); // 显示下载速度
			backstageImage.setVisibility(View.GONE); // 后台下载按钮
			bottomTextTips.setVisibility(View.VISIBLE);
			textTips.setText("暂停加载");
			textreload.setVisibility(View.GONE);
			textcancel.setVisibility(View.GONE); // 暂停按钮
			textcontinueLoad.setVisibility(View.VISIBLE);
			// Needs mDownloadTask to be set; tipsClick, the caller that selects this case, checks
			// that before its switch.
			fileSize = StringUtil.getSizeString(mDownloadTask.getTotalSize());
			downloadedSize = StringUtil.getSizeString(mDownloadTask.getDownloadedSize());
			textProgress.setText("已加载  " + downloadedSize + "/" + fileSize); // 显示已经下载大小
			if ("com.garbelix.flash.action.MAIN".equals(mFlashInfo.actionName)) {
				bottomTextTips.setText("按返回键返回到浏览器");
			} else {
				bottomTextTips.setText("按返回键退出");
			}
			break;
		case VIEW_REDOWNLOAD:
			prepareLayout.setVisibility(View.GONE);
			tipsIcon.setVisibility(View.VISIBLE);
			tipsIcon.clearAnimation();
			backstageImage.setVisibility(View.GONE); // 后台下载按钮
			progressLayout.setVisibility(View.GONE); // 进度条
			textProgress.setVisibility(View.GONE); // 下载文字
			textImageLayout.setVisibility(View.VISIBLE); // 按钮部分布局
			tipsLayout.setVisibility(View.VISIBLE);
			textreload.setVisibility(View.VISIBLE);
			textcancel.setVisibility(View.GONE);
			textcontinueLoad.setVisibility(View.GONE);
			textTips.setText("文件异常，请重新加载");
			bottomTextTips.setText("");
			break;
		case VIEW_NETWORK_CONNECT_FAILED:
			break;
		case VIEW_EXIT:
			break;
		}
	}

	/**
	 * Draws the overlay into a new bitmap clipped to the left progress percent of its width, so
	 * progressTop shows a bar filled from the left. width * progress is an integer product divided
	 * by 100 before the float step, so the edge is truncated: a 250-pixel overlay at 37 percent
	 * gives 9250 / 100 = 92 pixels.
	 */
	private void drawBar(int progress) {
		Paint paint = new Paint(); // 画笔
		paint.setAlpha(255); // 透明度
		paint.setStyle(Paint.Style.FILL); // 画笔样式： 填充
		if (sIconAboveBitmap != null) {
			int width = sIconAboveBitmap.getWidth();
			int height = sIconAboveBitmap.getHeight();
			barBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 创建个矩形图片
			Canvas canvas = new Canvas(barBitmap); // 图像区域
			Path path = new Path(); // 路径
			path.moveTo(0, 0);
			path.lineTo(width * progress / 100 * 1.0F, 0);
			path.lineTo(width * progress / 100 * 1.0F, height);
			path.lineTo(0, height);
			canvas.clipPath(path);
			canvas.drawBitmap(sIconAboveBitmap, 0, 0, paint);
			progressTop.setImageBitmap(barBitmap);
		}
	}

	// 手机重新加载下载内容,点击暂停后,重新加载内容
	private void resumeDownload() {
		// Resumes by the game id of the task's own FlashInfo, parsed as an int, and passes this
		// activity along to resumeTask. Does nothing before a task exists.
		if (mDownloadTask != null) {
			mDownloadManager.resumeTask(Integer.parseInt(mDownloadTask.getFlashInfo().getGameId()), this);
		}
	}

	/**
	 * Used by both the pause button and the back key. It picks the task by mFlashInfo's game id,
	 * so it does not need mDownloadTask.
	 */
	private void cancelDownload() {
		mDownloadManager.cancelTask(Integer.valueOf(mFlashInfo.getGameId()));
	}

	// 后台下载按钮点击事件：转入悬浮窗继续下载
	View.OnClickListener backstageClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads mDownloadTask first, so a task must be attached. It acts only for status 2 or
			// 1, the same pair tipsClick treats as pausable. It hands the task to the floating
			// window (creating the window if needed), sends the window message 11, restarts its
			// listener, then detaches this observer before finishing, so this activity gets no
			// more callbacks.
			Logger.d(TAG, "task_status=" + mDownloadTask.mStatus);
			if (mDownloadTask.mStatus == 2 || mDownloadTask.mStatus == 1) {
				if (!mFloatWinManager.isFloatWinCreated()) {
					mFloatWinManager.createFloatWin();
				}
				mFloatWinManager.setDownloadTask(mDownloadTask);
				mFloatWinManager.sendFloatWinMsg(11);
				mFloatWinManager.startFloatWinListener();
				mDownloadManager.removeTaskObserver(DownloadActivity.this);
				finish();
				// For MAIN-action launches, the browser is brought to the front if the package
				// checked here is still alive.
				if ("com.garbelix.flash.action.MAIN".equals(mFlashInfo.actionName)
						&& AppEngine.getInstance().appAlive("com.tencent.mtt")) {
					AppEngine.getInstance().broughtToBrowser();
				}
			}
		}
	};

	// 按键tips键点击事件
	View.OnClickListener tipsClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// One listener serves the pause, continue and reload buttons, and its action depends
			// on pluginStatus, not on which view was clicked. Any exception is logged and ignored,
			// leaving the screen as it was.
			try {
				if (null != mDownloadTask) {
					Logger.d(TAG, "plugin_status = " + pluginStatus + " mStatus:" + mDownloadTask.mStatus);
					switch (pluginStatus) {
					case VIEW_DOWNLOAD_CANCEL:
					case VIEW_DOWNLOAD_ERROR:
						Logger.d(TAG, "mDownloadTask.mStatus = " + mDownloadTask.mStatus);
						// In the error or paused view, statuses 6, 5 or 7 start a resume and
						// status 3 launches the player directly; any other status is ignored.
						if (mDownloadTask.mStatus == 6 || mDownloadTask.mStatus == 5 || mDownloadTask.mStatus == 7) {
							mStatisticsManager.update("k23");
							showPrepareDownloadFlashWaitingTextInof();
							// The resume runs on a new thread that checks the status every 500 ms,
							// for up to 50 tries (about 25 seconds), waiting for 6 or 5; a task
							// still at 7 is waited out. If no match comes, the loop ends with time
							// at 50 and MSG_RESUMETASKERROR brings back the error view through
							// mHandler.
							new Thread(new Runnable() {
								@Override
								public void run() {
									int time = 0;
									for (time = 0; time < 50; time++) {
										if (mDownloadTask.mStatus == 6 || mDownloadTask.mStatus == 5) {
											resumeDownload();
											break;
										}
										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									if (time == 50) {
										mHandler.sendEmptyMessage(MSG_RESUMETASKERROR);
									}
								}
							}).start();
						} else if (mDownloadTask.mStatus == 3) {
							downloadSucceed();
						}
						break;
					case VIEW_DOWNLOADING:
						// While downloading, status 2 or 1 pauses: the cancel view is set first,
						// showing the current sizes, and then the task is cancelled by game id.
						if (mDownloadTask.mStatus == 2 || mDownloadTask.mStatus == 1) {
							mStatisticsManager.update("k22");
							setViewType(VIEW_DOWNLOAD_CANCEL);
							cancelDownload();
							downloadStatus = STATUS_DOWNLOAD_CANCEL;
						}
						break;
					case VIEW_PLAY_CONTINUE:
						break;
					case VIEW_WAIT:
						break;
					case VIEW_NULL:
						break;
					}
				} else {
					// With no task yet, only the network-failure and redownload views restart the
					// whole download.
					switch (pluginStatus) {
					case VIEW_NETWORK_CONNECT_FAILED:
					case VIEW_REDOWNLOAD:
						mStatisticsManager.update("k23");
						showPrepareDownloadFlashWaitingTextInof();
						mDownloadManager.startDownloadFlash(mFlashInfo, mHandler);
						break;
					}
				}
			} catch (Exception e) {
				Logger.d(TAG, "" + e);
			}
		}
	};

	/**
	 * Does nothing while paused or without mFlashInfo; toPlayResume calls it again on resume or
	 * unlock. Otherwise it detaches the observer, finishes this screen, finishes the PLAYER_ID
	 * activity if the activity manager holds one, and starts PlayerActivity with the same
	 * FlashInfo.
	 */
	private void downloadSucceed() {
		if (mFlashInfo != null && activityState != pauseStatus) {
			if (mDownloadManager != null) {
				mDownloadManager.removeTaskObserver(this);
			}

			finish();
			// 如果之前存在于堆栈中，那么跟随其余的activity一起结束
			if (((ActivityManager) AppEngine.getInstance().getManager((byte) 10)).containsActivity(BaseActivity.PLAYER_ID)) {
				((ActivityManager) AppEngine.getInstance().getManager((byte) 10)).finishActivity(BaseActivity.PLAYER_ID);
			}
			LauncherUtil.startActivity(this, mFlashInfo, PlayerActivity.class);
		}
	}

	/**
	 * Handles every view change on this screen; the observer callbacks and the resume thread only
	 * post here. Built with no Looper argument, it runs on the thread that creates the activity's
	 * fields.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 网络连接失败
			case -1:
				// pluginStatus is set first so a reload press restarts the download; the failure
				// text is the one tip that shows the reload button.
				Logger.i(TAG, "[mHandler]MSG_TYPE_NETWORK_CONNECT_FAILED");
				pluginStatus = VIEW_NETWORK_CONNECT_FAILED;
				showTips(ERROR_INFO_NETWORK_CONNECT_FAILED);
				break;
			// 下载完成
			case MSG_DOWNLOAD_COMPLETED:
				Logger.d(TAG, "MSG_DOWNLOAD_COMPLETED");
				// downloadSucceed may do nothing while paused, but the phase is recorded either
				// way.
				downloadSucceed();
				downloadStatus = STATUS_DOWNLOAD_SUCCEED;
				break;
			// 下载进度更新
			case MSG_DOWNLOAD_PROGRESS:
				if (downloadStatus == STATUS_DOWNLOAD_START) {
					setViewType(VIEW_DOWNLOADING);
					downloadStatus = STATUS_DOWNLOAD_PROGRESS;
				}
				// msg.obj is the task posted by onTaskProgress. Its values are read when this
				// message runs, at least 50 ms after the callback.
				DownloadTask dt = (DownloadTask) msg.obj;
				int progress = dt.getProgress();
				drawBar(progress);
				fileSize = StringUtil.getSizeString(dt.getTotalSize()); // 取得文件大小
				downloadedSize = StringUtil.getSizeString(dt.getDownloadedSize()); // 取得下载大小

				// Only the downloading view shows this label, so the paused view keeps its own
				// text.
				if (pluginStatus == VIEW_DOWNLOADING) {
					textProgress.setText("加载中  " + downloadedSize + "/" + fileSize);
				}

				progressFlag = true;
				break;
			// 下载失败
			case MSG_DOWNLOAD_FAILD:
				Logger.d(TAG, "MSG_DOWNLOAD_FAILD");
				setViewType(VIEW_DOWNLOAD_ERROR);
				downloadStatus = STATUS_DOWNLOAD_FAILED;
				break;
			// Posted by onTaskStarted for a task in status 1. It marks the start phase, shows the
			// downloading view and draws the current progress.
			case MSG_DOWNLOAD_CREATE:
				DownloadTask dtg = (DownloadTask) msg.obj;
				Logger.d(TAG, "MSG_DOWNLOAD_CREATE");
				downloadStatus = STATUS_DOWNLOAD_START;
				setViewType(VIEW_DOWNLOADING);
				drawBar(dtg.getProgress());
				break;
			// Passes the String in msg.obj, with this activity and mFlashInfo, to
			// startDownloadMainFlashTask.
			case 11:
				mDownloadManager.startDownloadMainFlashTask((String) msg.obj, DownloadActivity.this, mFlashInfo);
				break;
			case MSG_RESUMETASKERROR:
				setViewType(VIEW_DOWNLOAD_ERROR);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Retries the player launch for a task already in status 3, but only when the keyguard is not
	 * in restricted input mode. Otherwise the launch waits for the ACTION_USER_PRESENT receiver,
	 * which calls this again after unlock.
	 */
	private void toPlayResume() {
		Logger.d(TAG, "[engineResume]enter");
		if (mDownloadTask != null) {
			if (mDownloadTask.getStatus() == 3) {
				KeyguardManager kgMgr = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				boolean showing = kgMgr.inKeyguardRestrictedInputMode();
				Logger.d(TAG, "[onResume]showing:" + showing);
				if (!showing) {
					downloadSucceed();
				}
			}
		}
	}

	private BroadcastReceiver mScreenReceiver = null;

	/**
	 * Registered from create and removed by unregisterScreen in onDestroy; clearing the field
	 * there makes a second unregister do nothing.
	 */
	private void registerScreen() {
		mScreenReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_USER_PRESENT.equals(action)) {
					toPlayResume();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mScreenReceiver, filter);
	}

	private void unregisterScreen() {
		if (mScreenReceiver != null) {
			unregisterReceiver(mScreenReceiver);
			mScreenReceiver = null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.d(TAG, "onRestart");
	}

	/**
	 * Marks the paused state so a completion arriving now does not launch the player.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		activityState = pauseStatus;
		Logger.d(TAG, "onPause");
	}

	/**
	 * Marks the resumed state and retries the launch for a task that completed while paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		activityState = resumeStatus;
		toPlayResume();
		Logger.d(TAG, "onResume");
	}

	/**
	 * Both guards cover the early return in create, where neither the manager nor the receiver is
	 * set.
	 */
	@Override
	protected void onDestroy() {
		Logger.d(TAG, "onDestroy");

		if (mDownloadManager != null) {
			mDownloadManager.removeTaskObserver(this);
		}

		unregisterScreen();

		super.onDestroy();
	}

	/**
	 * Back is always consumed. It logs k24, detaches this observer, cancels the task by game id
	 * and finishes the screen; MAIN-action launches also return to the browser when its package is
	 * alive. An exception, for example when mStatisticsManager was never set, is logged and the
	 * key is still consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				mStatisticsManager.update("k24");
				mDownloadManager.removeTaskObserver(this);
				cancelDownload();
				finish();
				// 如果存在有浏览器游戏流进来的,那么需要拉起浏览器,并且执行关闭浏览器游戏的内容
				if ("com.garbelix.flash.action.MAIN".equals(mFlashInfo.actionName)
						&& AppEngine.getInstance().appAlive("com.tencent.mtt")) {
					AppEngine.getInstance().broughtToBrowser();
				}
			} catch (Exception e) {
				Logger.d(TAG, "" + e.toString());
			}
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public byte activityId() {
		return 2;
	}

	/**
	 * Ignored; the view changes start from onTaskStarted.
	 */
	@Override
	public void onTaskCreated(Task task) {

	}

	/**
	 * Each callback compares gameId with mFlashInfo and ignores other games. A matching task
	 * becomes mDownloadTask, which the buttons rely on, but only status 1 posts
	 * MSG_DOWNLOAD_CREATE.
	 */
	@Override
	public void onTaskStarted(Task task) {
		if (!((DownloadTask) task).getFlashInfo().gameId.equals(mFlashInfo.gameId)) {
			return;
		}
		mDownloadTask = (DownloadTask) task;
		if (task.getStatus() == 1) {
			Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_CREATE, task);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onTaskProgress(Task task) {
		// 发送进度条百分比信息
		DownloadTask dt = (DownloadTask) task;

		// With the 50 ms delay, any callback that arrives while a message is still pending is
		// skipped, which limits redraws to one per handled message.
		if (progressFlag) {
			if (dt.getFlashInfo().gameId.equals(mFlashInfo.gameId)) {
				progressFlag = false;
				Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS, task);
				mHandler.sendMessageDelayed(msg, 50);
			}
		}
	}

	@Override
	public void onTaskCompleted(Task task) {
		DownloadTask dt = (DownloadTask) task;
		// The player launch itself happens on mHandler, through downloadSucceed.
		if (dt.getFlashInfo().gameId.equals(mFlashInfo.gameId)) {
			Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_COMPLETED, task);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onTaskFailed(Task task) {
		// Failures with status 6 are not reported; 6 is also one of the statuses tipsClick treats
		// as resumable.
		if (task.getStatus() != 6 && ((DownloadTask) task).getFlashInfo().gameId.equals(mFlashInfo.gameId)) {
			Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_FAILD, task);
			mHandler.sendMessage(msg);
		}
	}
}
