/*
 * Shows a draggable overlay window that reports the download manager's current task, then offers
 * buttons to play the finished game, open the download list or cancel everything. creatView builds
 * the widgets and must run before any show, hide or handler method, because they use those widgets
 * without null checks. Task callbacks from DownloadManager arrive through the TaskObserver methods
 * and are passed to mHandler, which updates the text and buttons on its Looper thread.
 * mCurrentTask, the shared window params and the first-run guide state tie the handlers together,
 * and the guide overlay disables the buttons while it is visible.
 */
package com.garbelix.ledou.ui.floatwin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.garbelix.ledou.common.phone.PhoneInfo;
import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.db.DownloadTableManager;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.download.DownloadManager;
import com.garbelix.ledou.engine.download.task.DownloadTask;
import com.garbelix.ledou.engine.download.task.Task;
import com.garbelix.ledou.engine.download.task.TaskObserver;
import com.garbelix.ledou.engine.statistics.StatisticsManager;
import com.garbelix.ledou.ui.DownloadActivity;
import com.garbelix.ledou.ui.PlayerActivity;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.utils.CommonUtils;
import com.garbelix.ledou.utils.LauncherUtil;
import com.garbelix.ledou.utils.Logger;

public class DownloadFloatWin implements TaskObserver {
	/**
	 * Offset of the finger inside the view at ACTION_DOWN; refreshView subtracts it so the window
	 * corner keeps the same distance from the finger while dragging.
	 */
	private float mTouchStartX;

	private float mTouchStartY;

	/**
	 * Default window position, computed once in the constructor and reused when the guide overlay
	 * closes.
	 */
	public static int floatWinInitX = 0;

	public static int floatWinInitY = 0;

	/**
	 * Raw position at ACTION_DOWN; the drag threshold is measured from here, not from the previous
	 * move event.
	 */
	private int mLastMotionX;

	private int mLastMotionY;

	// 触屏x位置
	private float x;

	// 触屏y位置
	private float y;

	private final static String TAG = "DownloadFloatWin";
	// ============Widget==========
	private LinearLayout mfloatwinContainer;

	private LinearLayout mFloatwinFullcontainer;

	private LinearLayout mFloatintContainer;

	private LinearLayout mPlayLayout;

	private ImageView imFloatingWinClose;

	private ImageView imFloatingGameIcon;

	private ImageView play;

	private ImageView windowswitch;

	private ImageView imCloseAll;

	private View view;

	private View Contenter;

	private TextView tFloatingWinProgress;

	private TextView tFloatingWinNum;

	private TextView tFloatingWinGameName;

	private Bitmap iconBitmap;

	// ============Members==========
	private boolean isMoved;

	private Context mContext;

	/**
	 * Cleared in creatView and only read for logging.
	 */
	private boolean isShow = false;

	/**
	 * Throttle for progress updates: cleared when a progress message is queued and set again when
	 * the handler processes it, or when a task starts.
	 */
	private boolean progressFlag = true;

	/**
	 * Shared with FloatWinManager; refreshView writes x and y here before updating the window
	 * layout.
	 */
	private WindowManager.LayoutParams wmParams;

	private WindowManager wm;

	/**
	 * Null until setDownloadTask, creatView or onTaskCompleted assigns it; the click handlers and
	 * showCurrFloatWin read it without checking.
	 */
	private DownloadTask mCurrentTask = null;

	private DownloadManager mDownloadManager;

	private StatisticsManager mStatisticsManager;
	
	private FloatWinManager mFloatWinManager;

	// ============Message codes==========
	public static final int FLOAT_WIN_STATUT_PREPARE = 1;

	public static final int FLOAT_WIN_STATUT_START = 2;

	public static final int FLOAT_WIN_STATUT_PROGRESS = 3;

	public static final int FLOAT_WIN_STATUT_FAILED = 4;

	public static final int FLOAT_WIN_STARTED = 5;

	public static final int FLOAT_WIN_SHOWCLOSE = 6;

	public static final int FLOAT_WIN_HIDECLOSE = 7;

	public static final int FLOAT_WIN_UPDATEIMG = 8;

	public static final int FLOAT_WIN_STATUT_COMPLETE = 9;

	public static final int FLOAT_WIN_HIDECUR_FLOATWIN = 10;

	public static final int FLOAT_WIN_SHOWCUR_FLOATWIN = 11;

	public static final int FLOAT_WIN_SHOWPLAY = 12;

	public static final int FLOAT_WIN_HIDEPLAY = 13;

	public static final int FLOAT_WIN_TASKNUM_AM_TRUE = 14;

	public static final int FLOAT_WIN_TASKNUM_AM_FALSE = 15;

	public static final int FLOAT_WIN_STATUT_SHORTCURT_PREPARE = 16;
	
	public static final int FLOAT_WIN_STATUT_NEWGUIDELINES = 17;
	
	public static final int TOFLASHPLAYER = 18;
	
	public static final int FLOAT_WIN_SHOW_FLOATWIN = 19;
	
	
	/**
	 * Which first-run guide image is showing; NEWGUIDE_NULL means none.
	 */
	private final static int NEWGUIDE_NULL = -1;
	
	private final static int NEWGUIDE_WINDOWSWITCH = 0;
	
	private final static int NEWGUIDE_PLAY = 1;
	
	
	private boolean isShowNewGuides = false;
	
	private int newGuidesType = NEWGUIDE_NULL;
	
	private FrameLayout floatwin_layout;
	
	private RelativeLayout mNewGuidelinesLayout;
	
	private ImageView mNewGuidelines_close;
	
	private ImageView newGuidelines;

	// ============动画效果==========
	private Animation shake;

	// ================Operating=====================
	public DownloadFloatWin(Context context) {
		mContext = context;
		wm = (WindowManager) mContext.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Managers are fetched from the AppEngine registry by numeric id and cast to the expected
		// type.
		mDownloadManager = (DownloadManager) AppEngine.getInstance()
				.getManager((byte) 6);

		mStatisticsManager = (StatisticsManager) AppEngine.getInstance()
				.getManager((byte) 1);
		mFloatWinManager = (FloatWinManager) AppEngine
				.getInstance().getManager((byte) 9);
		this.wmParams = ((FloatWinManager) AppEngine.getInstance().getManager(
				(byte) 9)).getMywmParams();
		// Example: on a 720 x 1280 screen where dip2px(116) gives 232, dip2px(90) gives 180 and
		// the status bar is 50, the window starts at x = 360 - 232 = 128 and y = 1280 - 180 - 50 =
		// 1050.
		floatWinInitX = PhoneInfo.getDeviceMatricsWidth()
				/ 2
				- CommonUtils.dip2px(mContext, 116);
		floatWinInitY = PhoneInfo.getDeviceMatricsHeight()
				- CommonUtils.dip2px(mContext, 90)
				- PhoneInfo.getStatusBarHeight();
	}

	/**
	 * Inflates the outer container and the floating content, wires every listener, and ends with
	 * showCurrFloatWin, so a current task must exist by then.
	 */
	public View creatView() {

		view = LayoutInflater.from(mContext).inflate(R.layout.floatcontainer,
				null);
		mfloatwinContainer = (LinearLayout) view
				.findViewById(R.id.floatContainer);
		floatwin_layout = (FrameLayout) view.findViewById(R.id.floatwin_layout);
		mNewGuidelinesLayout = (RelativeLayout) view.findViewById(R.id.newGuidelines_layout);
		mNewGuidelines_close = (ImageView) view.findViewById(R.id.newGuidelines_close);
		newGuidelines = (ImageView) view.findViewById(R.id.newGuidelines);
		mNewGuidelines_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// showWindowSwitchBt cancels the current task when it shows this guide, so closing
				// that guide resumes the task; closing the play guide resumes nothing.
				if(isShowNewGuides && newGuidesType != NEWGUIDE_NULL){
					if(newGuidesType == NEWGUIDE_WINDOWSWITCH){
						mDownloadManager.resumeTask(mCurrentTask.getTaskId(), DownloadFloatWin.this);
					}
				}
				showNewGuideLines(false, NEWGUIDE_NULL);
				// Moves the window back to the default spot, since the guide had stretched the
				// layout to full screen.
				refreshView(floatWinInitX, floatWinInitY);
			}
		});
		mFloatwinFullcontainer = (LinearLayout) view
				.findViewById(R.id.floatwin_fullcontainer);
		Contenter = LayoutInflater.from(mContext).inflate(R.layout.floating,
				null);
		imCloseAll = (ImageView) Contenter.findViewById(R.id.close_all);
		imCloseAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close-all stops the manager's listener, hides the window and unsubscribes before
				// cancelling, so this window gets no further callbacks about the cancelled task.
				mFloatWinManager.stopFloatWinListener();
				hideFloatWin();
				removeTaskObserver();
				if (mCurrentTask != null) {
					mDownloadManager.cancelCurrentTask();
				}
			}
		});
		imFloatingWinClose = (ImageView) Contenter
				.findViewById(R.id.floatwin_windows_close);
		imFloatingGameIcon = (ImageView) Contenter.findViewById(R.id.floatwin_gameicon);
		
		tFloatingWinGameName = (TextView) Contenter.findViewById(R.id.floatwin_gamename);
		

		tFloatingWinProgress = (TextView) Contenter
				.findViewById(R.id.floatwin_text_progress);
		tFloatingWinNum = (TextView) Contenter.findViewById(R.id.floatwin_text_num);
		mFloatintContainer = (LinearLayout) Contenter
				.findViewById(R.id.floatwin_container);
		mPlayLayout = (LinearLayout) Contenter.findViewById(R.id.playLayout);
		play = (ImageView) Contenter.findViewById(R.id.play);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFloatWinManager.stopFloatWinListener();
				hideFloatWin();
				hidePlay();
				removeTaskObserver();
				// If the SDK string cannot be parsed, version stays 0 and the pre-8 branch opens
				// DownloadActivity instead of PlayerActivity.
				int version = 0;
				try {
					version = Integer.parseInt(android.os.Build.VERSION.SDK);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// When the engine context is a BaseActivity its application context is passed to
				// the launcher; otherwise the context is used as it is.
				if (AppEngine.getInstance().getContext() instanceof BaseActivity) {
					if (version < 8) {
						LauncherUtil.startActivityNewTask(AppEngine
								.getInstance().getContext().getApplicationContext(),
								mCurrentTask.getFlashInfo(),
								DownloadActivity.class);
					} else {
						LauncherUtil.startActivityNewTask(AppEngine
								.getInstance().getContext().getApplicationContext(),
								mCurrentTask.getFlashInfo(),
								PlayerActivity.class);
					}
				} else {
					if (version < 8) {
						LauncherUtil.startActivityNewTask(AppEngine
								.getInstance().getContext(), mCurrentTask
								.getFlashInfo(), DownloadActivity.class);
					} else {
						LauncherUtil.startActivityNewTask(AppEngine
								.getInstance().getContext(), mCurrentTask
								.getFlashInfo(), PlayerActivity.class);
					}
				}
			}
		});

		windowswitch = (ImageView) Contenter.findViewById(R.id.bt_switch);
		windowswitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.d(TAG,mDownloadManager.isOngingTask()+"");
				mFloatWinManager.stopFloatWinListener();
				hideFloatWin();
				removeTaskObserver();
				// Hiding the switch button also makes play visible again, so the next time the
				// window appears it has a button.
				hideWindowSwitchBt();
				if (AppEngine.getInstance().getContext() instanceof BaseActivity) {
					LauncherUtil.startActivityNewTask(AppEngine
							.getInstance().getContext().getApplicationContext(),
							mCurrentTask.getFlashInfo(),
							DownloadActivity.class);
				} else {
					LauncherUtil.startActivityNewTask(AppEngine
							.getInstance().getContext(), mCurrentTask
							.getFlashInfo(), DownloadActivity.class);
				}
			}
		});
		shake = AnimationUtils.loadAnimation(mContext, R.anim.wave_scale);
		isShow = false;

		imFloatingWinClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d("DownloadFloatWin", "resume");
				// status 5: the download failed
				if (mCurrentTask.getStatus() == 5) {
					DownloadFloatWin.this.showPrepareFloatWin();
					mDownloadManager.resumeTask(mCurrentTask.getTaskId(), DownloadFloatWin.this);
				}
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				x = event.getRawX();
				// The status bar height is subtracted so touch y matches window coordinates, as
				// floatWinInitY does.
				y = event.getRawY() - PhoneInfo.getStatusBarHeight();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTouchStartX = event.getX();
					mTouchStartY = event.getY();
					mLastMotionX = (int) x;
					mLastMotionY = (int) y;
					isMoved = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// Example: down at raw (100, 300) and a move to (115, 300) gives a difference
					// of 15, so nothing moves; at (125, 300) the difference is 25 and the window
					// follows.
					if (Math.abs(x - mLastMotionX) > 20
							|| Math.abs(y - mLastMotionY) > 20) {
						isMoved = true;
						refreshView(x, y);
					}
					break;
				case MotionEvent.ACTION_UP:
					// Resetting the offsets lets later refreshView calls from code, such as guide
					// close or FLOAT_WIN_SHOWCUR_FLOATWIN, place the corner exactly at the given
					// point.
					mTouchStartX = mTouchStartY = 0;

					break;
				}
				// Returning false leaves the event to the view itself, so the click listener still
				// runs after a touch.
				return false;
			}
		});
		mfloatwinContainer.addView(Contenter);
		// A task passed in earlier through setDownloadTask takes precedence over the manager's
		// current task.
		if (mCurrentTask == null) {
			mCurrentTask = mDownloadManager.getCurrentTask();
		}

		showCurrFloatWin();
		return view;
	}

	/**
	 * Returns the visibility constant of the play row, or GONE before creatView has run.
	 */
	public int getIsShowPlay() {
		if (mPlayLayout != null) {
			return mPlayLayout.getVisibility();
		}
		return View.GONE;
	}
	
	public int getIsShowmNewGuidelines() {
		if (mNewGuidelinesLayout != null) {
			return mNewGuidelinesLayout.getVisibility();
		}
		return View.GONE;
	}

	public int getIsShowClose() {
		if (imCloseAll != null) {
			return imCloseAll.getVisibility();
		}
		return View.GONE;
	}
	/**
	 * Play and window-switch are kept mutually exclusive: each show or hide helper sets one
	 * VISIBLE and the other GONE.
	 */
	private void hidePlay() {
		play.setVisibility(View.GONE);
		windowswitch.setVisibility(View.VISIBLE);
	}

	private void showPlay() {
		// The guide is shown only when the engine reports that this key still needs showing.
		if(AppEngine.getInstance().needShow("floatplay_version_code")){
			showNewGuideLines(true, NEWGUIDE_PLAY);
		}
		play.setVisibility(View.VISIBLE);
		windowswitch.setVisibility(View.GONE);
	}

	private void hideWindowSwitchBt() {
		windowswitch.setVisibility(View.GONE);
		play.setVisibility(View.VISIBLE);
	}

	private void showWindowSwitchBt() {
		if(AppEngine.getInstance().needShow("floatwinswitch_version_code")){
			mDownloadManager.cancelCurrentTask();
			showNewGuideLines(true, NEWGUIDE_WINDOWSWITCH);
		}
		windowswitch.setVisibility(View.VISIBLE);
		play.setVisibility(View.GONE);
	}

	private void addTaskObserver() {
		mDownloadManager.addTaskObserver(this);
	}

	private void removeTaskObserver() {
		mDownloadManager.removeTaskObserver(this);
	}
	
	/**
	 * Showing the guide stretches the inner frame to the full screen below the status bar, with
	 * 40dp of bottom padding and the guide tint, and makes the three buttons unclickable; hiding
	 * it restores wrap-content size, no padding, a transparent background and clickable buttons.
	 * For NEWGUIDE_NULL the guide image is left unchanged.
	 */
	public void showNewGuideLines(boolean isShow,int type){
		FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) floatwin_layout.getLayoutParams();
		isShowNewGuides = isShow;
		newGuidesType = type;
		if(isShow){
			lp.height = PhoneInfo.getDeviceMatricsHeight()
					- PhoneInfo.getStatusBarHeight();
			lp.width = PhoneInfo.getDeviceMatricsWidth();
			floatwin_layout.setPadding(0, 0, 0, CommonUtils.dip2px(mContext, 40));
			((ViewGroup) view).updateViewLayout(floatwin_layout, lp);
			floatwin_layout.setBackgroundColor(mContext.getResources().getColor(R.color.newguide));
			mNewGuidelinesLayout.setVisibility(View.VISIBLE);
			imCloseAll.setClickable(false);
			windowswitch.setClickable(false);
			play.setClickable(false);
		}else{
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			floatwin_layout.setPadding(0, 0, 0, 0);
			((ViewGroup) view).updateViewLayout(floatwin_layout, lp);
			floatwin_layout.setBackgroundColor(0);
			imCloseAll.setClickable(true);
			windowswitch.setClickable(true);
			play.setClickable(true);
			mNewGuidelinesLayout.setVisibility(View.GONE);
		}
		if(type == NEWGUIDE_PLAY){
			newGuidelines.setImageResource(R.drawable.newguidelines_play);
		}else if(type == NEWGUIDE_WINDOWSWITCH){
			newGuidelines.setImageResource(R.drawable.newguidelines_windowswitch);
		}
	}
	
	/**
	 * Placeholder state for a task started from a shortcut: it shows "getting info" and
	 * "connecting to network", the queue counter and the default icon, and it does not subscribe
	 * for callbacks.
	 */
	public void showShortCutPrepareFloatWin() {
		Logger.d("robin", "showShortCutPrepareFloatWin = " + isShow);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
		mFloatwinFullcontainer.setVisibility(View.VISIBLE);
		// 正准备新游戏 显示play隐藏
		hidePlay();
		tFloatingWinGameName.setText("正在获取信息");
		tFloatingWinProgress.setText("正在连接网络");
		// Counter reads current over total; with 3 tasks waiting it shows "1/4".
		tFloatingWinNum.setText("1/"
				+ (mDownloadManager.getWaitingTaskCount() + 1));
		imFloatingGameIcon.setImageResource(R.drawable.default_desk_icon);
	}

	/**
	 * Unlike the shortcut variant, this subscribes for task callbacks and takes the name and icon
	 * from the manager's current flash info.
	 */
	public void showPrepareFloatWin() {
		Logger.d("robin", "showPrepareFloatWin = " + isShow);
		// 正准备新游戏 显示play隐藏
		hidePlay();
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
		addTaskObserver();
		tFloatingWinProgress.setText("正在连接网络");
		tFloatingWinNum.setText("1/"
				+ (mDownloadManager.getWaitingTaskCount() + 1));
		updateGameInfoFromDB();
	}

	public void showCurrFloatWin() {
		// 正准备新游戏 显示play隐藏
		hidePlay();
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
		// Statuses 2, 1 and 6 show the task's live progress, status 3 shows 100% and any other
		// status shows 0%; iconConfig 2 switches the label from download progress to install
		// progress.
		if (mCurrentTask.getStatus() == 2
				|| mCurrentTask.getStatus() == 1
				|| mCurrentTask.getStatus() == 6) {
			if (mCurrentTask.getFlashInfo().iconConfig == 2) {
				int progress = mCurrentTask.getProgress();
				tFloatingWinProgress.setText("安装进度:" + progress + "%");
			} else {
				int progress = mCurrentTask.getProgress();
				tFloatingWinProgress.setText("下载进度:" + progress + "%");
			}
		} else if (mCurrentTask.getStatus() == 3) {
			if (mCurrentTask.getFlashInfo().iconConfig == 2) {
				tFloatingWinProgress.setText("安装进度:100%");
			} else {
				tFloatingWinProgress.setText("下载进度:100%");
			}
		} else {
			if (mCurrentTask.getFlashInfo().iconConfig == 2) {
				tFloatingWinProgress.setText("安装进度:0%");
			} else {
				tFloatingWinProgress.setText("下载进度:0%");
			}
		}
		// Adding the observer again after an earlier removal is left to the manager; this method
		// can run several times per window.
		showWindowSwitchBt();
		addTaskObserver();
		updateGameInfoFromDB();
		mFloatwinFullcontainer.setVisibility(View.VISIBLE);
	}

	public void showFloatWin() {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public void hideFloatWin() {
		if (view != null) {
			view.setVisibility(View.GONE);
		}

	}

	/**
	 * The name is replaced only when non-null, so a missing name leaves the previous one; the icon
	 * comes from the "download" table by game id, and the default desk icon is used when no bitmap
	 * is stored.
	 */
	public void updateGameInfoFromDB() {
		Logger.e(TAG, " updateGameIcon() : ");

		if (mDownloadManager.getCurrentFlashInfo().gameName != null) {
			tFloatingWinGameName.setText(mDownloadManager.getCurrentFlashInfo().gameName);
		}

			DownloadTableManager mDBHelper = (DownloadTableManager) ((DBManager)AppEngine.getInstance().getManager((byte) 4)).getTableManager("download");

			iconBitmap =  mDBHelper.queryGameIcon(mDownloadManager.getCurrentFlashInfo().getGameId());

			if(iconBitmap != null){
				imFloatingGameIcon.setImageBitmap(iconBitmap);
			}else{
				imFloatingGameIcon.setImageResource(R.drawable.default_desk_icon);
			}
	}

	/**
	 * Takes screen coordinates below the status bar and needs a view already attached to the
	 * window manager.
	 */
	public void refreshView(float x, float y) {
		wmParams.x = (int) (x - mTouchStartX);
		wmParams.y = (int) (y - mTouchStartY);
		wm.updateViewLayout(view, wmParams);
	}

	// ================消息队列=====================
	/**
	 * 异步消息执行队列
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			Logger.i(TAG, "[float win mHandler]msg.what:" + msg.what);
			try {

				switch (msg.what) {
				case FLOAT_WIN_STATUT_PROGRESS:
					DownloadTask dt = (DownloadTask) msg.obj;
					// Text changes only while the task status is 2, but the flag is always
					// re-armed so the next progress callback can post again.
					if(dt.getStatus() == 2){
						int progress = dt.getProgress();
						if (dt.getFlashInfo().iconConfig == 2) {
							tFloatingWinProgress.setText("安装进度:" + progress + "%");
						} else {
							tFloatingWinProgress.setText("下载进度:" + progress + "%");
						}
					}
					progressFlag = true;
					break;
				case FLOAT_WIN_STATUT_FAILED:
					tFloatingWinProgress.setText("加载失败，点击继续加载");
					break;
				case FLOAT_WIN_STARTED:
					if (((DownloadTask)msg.obj).getFlashInfo().iconConfig == 2) {
						tFloatingWinProgress.setText("安装进度:"
								+ ((DownloadTask)msg.obj).getProgress() + "%");
					} else {
						tFloatingWinProgress.setText("下载进度:"
								+ ((DownloadTask)msg.obj).getProgress() + "%");
					}
					break;
				case FLOAT_WIN_UPDATEIMG:
					updateGameInfoFromDB();
					break; 
				case FLOAT_WIN_STATUT_PREPARE:
					showPrepareFloatWin();
					break;
				case FLOAT_WIN_SHOWPLAY:
					// Switch-off then show-play leaves play visible; showPlay may also open the
					// play guide.
					hideWindowSwitchBt();
					showPlay();
					if (mCurrentTask != null) {
						if (mCurrentTask.getFlashInfo().iconConfig == 2) {
							tFloatingWinProgress.setText("安装进度:100%");
						} else {
							tFloatingWinProgress.setText("下载进度:100%");
						}
					}
					break;
				case FLOAT_WIN_HIDEPLAY:
					// Play is hidden only while more tasks are queued, so the last finished game
					// keeps its play button.
					if(!mDownloadManager.getWaitingTaskList().isEmpty()){
						hidePlay();
					}
					break;
				case FLOAT_WIN_HIDECUR_FLOATWIN:
					hideFloatWin();
					break;
				case FLOAT_WIN_STATUT_COMPLETE:
					hideFloatWin();
					break;
				case FLOAT_WIN_SHOWCUR_FLOATWIN:
					// Coordinates (0, 0) count as "no position" and keep the window where it is.
					if (msg.arg1 > 0 || msg.arg2 > 0) {
						refreshView(msg.arg1, msg.arg2);
					}
					showCurrFloatWin();
					break;
				
				case FLOAT_WIN_STATUT_SHORTCURT_PREPARE:
					showShortCutPrepareFloatWin();

					break;
				case FLOAT_WIN_STATUT_NEWGUIDELINES:
					showNewGuideLines(true, NEWGUIDE_WINDOWSWITCH);
					break;
				case FLOAT_WIN_SHOW_FLOATWIN:
					showFloatWin();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Logger.e(TAG, e.toString());
			}
		}
	};

	private Runnable mLongPressRunnable = new Runnable() {
		@Override
		public void run() {
			// Posts FLOAT_WIN_SHOWCLOSE now and FLOAT_WIN_HIDECLOSE 3000 ms later; both reach the
			// handler's default branch.
			mHandler.sendEmptyMessage(FLOAT_WIN_SHOWCLOSE);
			mHandler.sendEmptyMessageDelayed(FLOAT_WIN_HIDECLOSE, 3000);
		}
	};

	// #######事件侦听#################
	public Handler getFloatWinHandler() {
		return mHandler;
	}

	@Override
	public void onTaskCreated(Task task) {
		Logger.d(TAG, "onTaskCreated" );
	}

	@Override
	public void onTaskStarted(Task task) {
		progressFlag = true;
		Message msg = mHandler.obtainMessage(FLOAT_WIN_STARTED, task);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onTaskProgress(Task task) {
		// At most one progress message is pending: callbacks in the 100 ms before the handler runs
		// are dropped, and the handler reads the task's progress when it runs, not when the
		// callback came.
		if (progressFlag) {
			progressFlag = false;
			Message msg = mHandler.obtainMessage(FLOAT_WIN_STATUT_PROGRESS,
					task);
			mHandler.sendMessageDelayed(msg, 100);
		}
	}

	@Override
	public void onTaskCompleted(Task task) {
		Logger.d(TAG, "onTaskCompleted" );
		// Stores the finished task so the play and switch buttons open this game's flash info.
		mCurrentTask = (DownloadTask) task;
		Message msg = mHandler.obtainMessage(
				DownloadFloatWin.FLOAT_WIN_SHOWPLAY, task);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onTaskFailed(Task task) {
		// report the failure to statistics unless the task was cancelled (status 6)
		if ( task.getStatus() != 6 ){
			Logger.e("StatisticsManager" , "Worker - Task onTaskFailed.  in DownloadFloatWin");
			if(mStatisticsManager != null){
				DownloadTask tmp = (DownloadTask)task;
				Logger.e("StatisticsManager", "mStatisticsManager is not null");
				// The description has the form "errorType:<desc>;" and is submitted with the
				// task's flash info and the code 2.
				String desc = "errorType:" + ((DownloadTask)task).getErrorDesc() + ";";   			
				mStatisticsManager.submitDownloadFailedInfo(tmp.getFlashInfo(), 2, desc);   		
			}else{
				Logger.e("StatisticsManager", "mStatisticsManager is null");
			}
		}
		// The failure text is posted even for status 6, so the window always tells the user to tap
		// to continue loading.
		Message msg = mHandler.obtainMessage(FLOAT_WIN_STATUT_FAILED, task);
		mHandler.sendMessage(msg);
		Logger.d(TAG, "onTaskFailed" );
	}

	/**
	 * Must run before creatView to take precedence over the manager's current task.
	 */
	public void setDownloadTask(DownloadTask task) {
		mCurrentTask = task;
	}
}
