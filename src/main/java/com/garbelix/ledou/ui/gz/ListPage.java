/*
 * Shows one paged list of games fetched from the network and drives each row's download and play
 * button. NetworkManager replies and DownloadManager task events are all passed to
 * mRefreshDownloadStatusHandler, which changes mGameInfoList and redraws the ListView on its own
 * thread. Each row's state is a btnState plus a progress string in its GameInfo. That state is
 * first worked out from the download table when a page arrives, then changed by clicks,
 * play-parameter replies and task events. Game ids are turned back into list positions through
 * currentViewMap, which getView fills as rows are bound, so id lookups work only for rows already
 * shown.
 */
package com.garbelix.ledou.ui.gz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelix.ledou.R;
import com.garbelix.ledou.common.data.DownloadInfo;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.common.data.GameInfo;
import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.db.DownloadTableManager;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.download.DownloadManager;
import com.garbelix.ledou.engine.download.task.DownloadTask;
import com.garbelix.ledou.engine.download.task.Task;
import com.garbelix.ledou.engine.download.task.TaskObserver;
import com.garbelix.ledou.engine.flash.FlashTrack;
import com.garbelix.ledou.engine.network.NetworkManager;
import com.garbelix.ledou.engine.network.ResponseHandler;
import com.garbelix.ledou.engine.statistics.StatisticsManager;
import com.garbelix.ledou.ui.ActivityManager;
import com.garbelix.ledou.ui.LoadingActivity;
import com.garbelix.ledou.ui.account.LoginActivity;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.utils.LauncherUtil;
import com.garbelix.ledou.utils.Logger;
import com.garbelix.ledou.utils.PluginSDCardChecker;
import com.garbelix.ledou.utils.UrlUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as a TaskObserver on the DownloadManager in initListView, so task callbacks for
 * any game arrive here and are resolved to rows by game id.
 */
public class ListPage extends LinearLayout implements TaskObserver {
	
	private static final String TAG = "ListPage";
	
	/**
	 * Page kinds passed to the constructor; the value is stored, appended to key_gameListType and
	 * sent to LoginActivity as "pageType".
	 */
	public static final byte PAGETYPE_RECOMMEND = 1;
	public static final byte PAGETYPE_HOME = 2;
	public static final byte PAGETYPE_CLASSIFY = 3;
	
	private byte mPageType;
	private Context mContext;
	
	private GameGrid gameGrid;
	
	private NetworkManager mNetworkManager;
	private StatisticsManager mStatisticsManager;
	
	private View loadingView;
	ListView myListView;
	LinearLayout mErrorView;
	/**
	 * Starts true because the constructor already issues the first page request; cleared when a
	 * page or a list failure is handled, and checked by the scroll listener so scrolling does not
	 * start another request while one is pending.
	 */
	boolean isLoading = true;
	private BaseAdapter adapter;
	private List<GameInfo> mGameInfoList;

	/**
	 * Last scroll state seen by the scroll listener; the handler skips or limits redraws while the
	 * user is scrolling.
	 */
	int mScrollState;
	
	/**
	 * Game id to adapter position, written in getView each time a row is bound. Positions stay
	 * valid because mGameInfoList is only ever appended to.
	 */
	Map<Integer, Integer> currentViewMap = new HashMap<Integer, Integer>();
	private String mGameType;
	private String mSubType;
	/**
	 * Set when the list request fails with code 4; after that the scroll listener no longer
	 * requests more pages.
	 */
	private boolean noGameFlag = false;

	/**
	 * Button states, kept both in GameInfo.btnState and as the Integer tag of each row's button,
	 * which the click listener switches on.
	 */
	private final int BTN_STATE_DOWNLOAD = 0;
	private final int BTN_STATE_CANCEL = 1;
	private final int BTN_STATE_PLAY = 2;
	private final int BTN_STATE_WAITING = 3;
	private final int BTN_STATE_GETTING = 4; //数据获取中
	
	private DownloadTableManager mDBHelper;
	
	/**
	 * Number of games received so far. It is passed as the offset of the next page request and
	 * tells a first-page failure (0) from a later one.
	 */
	private int loadNum = 0;

	private DownloadManager mDownloadManager = null;
	
	/**
	 * Message codes for mRefreshDownloadStatusHandler; the handler also treats -1 like
	 * MSG_DOWNLOAD_FAILD and handles 11 as a swf URL for a game.
	 */
	private final int MSG_DOWNLOAD_COMPLETED = 0;
	private final int MSG_DOWNLOAD_PROGRESS = 1;
	private final int MSG_DOWNLOAD_FAILD = 2; 
	private final int MSG_DOWNLOAD_START = 3;
	private static final int MSG_UPDATE_LISTVIEW = 1025;
	private final int MSG_FINISH_VIEW = 5;
	private static final int MSG_TO_PLAYACTIVITY = 1026;
	private static final int MSG_NOTIFYDATECHANGE = 1027;
	private final int MSG_RESUMETASKERROR = 12;
	/**
	 * Plain string concatenation of game type, sub type and page type, e.g. "1007", "2" and 1 give
	 * "100721".
	 */
	private String key_gameListType;

	public GameGrid getGameGrid() {
		return gameGrid;
	}

	/**
	 * gameGrid may stay null, in which case the click listener handles every click; when set, its
	 * disable flag consumes one click.
	 */
	public void setGameGrid(GameGrid gameGrid) {
		this.gameGrid = gameGrid;
	}

	/**
	 * The layout is added to this view before initListView runs, because initListView finds the
	 * list and the error view through this view's findViewById.
	 */
	public ListPage(Context context, String gameType, String subType, byte pageType) {
		super(context);
		mContext = context;
		mGameType = gameType;
		mSubType = subType;
		mPageType = pageType;
		
		key_gameListType = mGameType + mSubType + pageType;
		
		Logger.d(TAG, "mGameType = " + mGameType + " mSubType = " + mSubType + " pageType = " + pageType + " key_gameListType = " + key_gameListType);
		
		View child = LayoutInflater.from(mContext).inflate(R.layout.recommend_layout, null);
		LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(child, chilidLp);
		initListView(context);
	}

	/**
	 * Wires the list, loading footer, error view, managers and adapter, then requests the first
	 * page at offset 0. The managers are fetched from AppEngine by id and cast to their types.
	 */
	private void initListView(Context context) {
		loadingView = LayoutInflater.from(context).inflate(R.layout.loading, null);
		final AnimationDrawable loadingCircle = (AnimationDrawable) ((ImageView)loadingView.findViewById(R.id.circle)).getBackground();
        // AnimationDrawable.start has no visible effect before the view is attached, so starting
        // the spinner is posted to the view's queue.
        loadingView.post(new Runnable() {
            @Override
			public void run() {
            	loadingCircle.start();
            }
        });
        
		myListView = (ListView) findViewById(R.id.super_list);
		// The footer is added before setAdapter, which older Android versions require; passing
		// false keeps the footer from being selectable.
		myListView.addFooterView(loadingView, null, false);
		
		mErrorView = (LinearLayout) findViewById(R.id.loading_error_view);
		// Retry after a failed first page: asks for the same offset again, puts the spinner footer
		// back and swaps the error view for the list.
		mErrorView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				loadNext();
				Logger.d(TAG, "myListView.getCount() =  " + myListView.getCount());
				Logger.d(TAG, "mGameInfoList.size() =  " + mGameInfoList.size());
				myListView.addFooterView(loadingView, null, false);
				mErrorView.setVisibility(View.GONE);
				myListView.setVisibility(View.VISIBLE);
			}

			@Override
			protected Object clone() throws CloneNotSupportedException {
				return super.clone();
			}
		});
		mGameInfoList = new ArrayList<GameInfo>();
		
		mNetworkManager = (NetworkManager) AppEngine.getInstance().getManager((byte) 11);
		mDownloadManager = (DownloadManager) AppEngine.getInstance().getManager((byte) 6);
		// From here on every download task event calls the TaskObserver methods at the end of this
		// class.
		mDownloadManager.addTaskObserver(this);
		
		mDBHelper = (DownloadTableManager) ((DBManager) AppEngine.getInstance().getManager((byte) 4)).getTableManager("download");
		
		mStatisticsManager = (StatisticsManager) AppEngine.getInstance().getManager((byte) 1);
			
			myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {				
					Logger.d(TAG, ""+arg1);
					
				}
			});
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View rowView, ViewGroup parent) {
				// Uses the ViewHolder pattern: a new row stores its child views in its tag, a
				// recycled row reads them back. Every field is set again on each bind so a
				// recycled row never shows another game's state.
				ViewHolder mViewHolder;
				if (rowView == null) {
					rowView = LayoutInflater.from(context).inflate(R.layout.recommended_item, null);
					mViewHolder = new ViewHolder();
					mViewHolder.imageView = (ImageView)rowView.findViewById(R.id.icon);
					mViewHolder.name = (TextView)rowView.findViewById(R.id.name);
					mViewHolder.ratingBar = (RatingBar)rowView.findViewById(R.id.ratingBar);
					mViewHolder.popularity = (TextView)rowView.findViewById(R.id.popularity);
					mViewHolder.size = (TextView)rowView.findViewById(R.id.size);
					mViewHolder.waiting = (ImageView) rowView.findViewById(R.id.waiting);
					mViewHolder.progress = (TextView) rowView.findViewById(R.id.progress);
					mViewHolder.btn = rowView.findViewById(R.id.btn);
					mViewHolder.btnText = (TextView) rowView.findViewById(R.id.btn_text);
					mViewHolder.btnProgressBg = (ImageView) rowView.findViewById(R.id.btn_progress_bg);
					
					// One shared listener serves all rows; it finds the row through the clicked
					// button's parent.
					mViewHolder.btn.setOnClickListener(myClickListener);
					rowView.setTag(mViewHolder);
				} else {
					mViewHolder = (ViewHolder) rowView.getTag();
				}

				GameInfo info = mGameInfoList.get(position);
				Logger.d(TAG, position + " " + info.gameName+ " "+ info.progress  + " " + info.btnState);
				// A WAITING row whose game has left the download manager's waiting queue, e.g.
				// after clearWaitingGameIdList, is shown as DOWNLOAD again.
				if(info.btnState == BTN_STATE_WAITING){
					if(!mDownloadManager.getWaitingGameIdList().contains(info.gameId)){
						info.btnState = BTN_STATE_DOWNLOAD;
					}
				}
				
				if(info.progress != null) {
					mViewHolder.progress.setText("" + info.progress);
					mViewHolder.progress.setVisibility(View.VISIBLE);
				}else{
					mViewHolder.progress.setVisibility(View.GONE);
				}
				
				// showBtn also writes the state back into the GameInfo.
				showBtn(info.btnState, mViewHolder, position);

				mViewHolder.name.setText(String.valueOf(info.gameName));
				// The score is halved for the star bar, so a score of 8 shows 4 stars;
				// Float.parseFloat throws on a non-numeric score.
				mViewHolder.ratingBar.setRating(Float.parseFloat(String.valueOf(info.score))/2);
				mViewHolder.popularity.setText("" + String.valueOf(info.hot) + getResources().getString(R.string.popularity));
				
				mViewHolder.size.setText("" + info.size);
				if(info.iconSrcBmp != null){
					mViewHolder.imageView.setImageBitmap(info.iconSrcBmp);
				}else{
					mViewHolder.imageView.setImageResource(R.drawable.icon_1);
				}
				// Records the id for later lookups by network and task callbacks; a game whose row
				// was never bound has no entry.
				currentViewMap.put(mGameInfoList.get(position).gameId, position);
				return rowView;
			}
			
			@Override
			public Object getItem(int position) {
				return  mGameInfoList.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Positions serve as ids; the list only grows, so they stay stable.
				return position;
			}

			@Override
			public int getCount() {
				return mGameInfoList.size();
			}	
		};
		
		myListView.setAdapter(adapter);
		
		myListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			// True when the last item, including the footer if attached, was visible at the most
			// recent onScroll.
			boolean isRefreshFoot;
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if( totalItemCount == 0 ) {
					return;
				}
				// Example: first visible 6 with 5 visible and 11 total gives 11, so the bottom has
				// been reached.
				if( (firstVisibleItem + visibleItemCount) == totalItemCount ) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
				Logger.d(TAG, "onScrollStateChanged, mScrollState = " + mScrollState);
				Logger.d(TAG, "onScrollStateChanged, isRefreshFoot = " + isRefreshFoot);
				Logger.d(TAG, "onScrollStateChanged, isLoading = " + isLoading);
				Logger.d(TAG, "onScrollStateChanged, noGameFlag = " + noGameFlag);
				// Another page is requested only when scrolling stops at the bottom, no request is
				// pending and the server has not reported the end of the list; the footer is shown
				// and scrolled into view while it loads.
				if(isRefreshFoot && !isLoading && !noGameFlag) {					
					myListView.addFooterView(loadingView);
					myListView.setSelection(adapter.getCount() - 1);
					isLoading = true;
					loadNext();
				}
			}
    		
    	});
		// The first request asks for offset 0.
		loadNum = 0;
		loadNext();
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Requests the page that starts at loadNum; the reply reaches mListHandler. loadNum advances
	 * only in updateInfos, so a retry after a failure asks for the same page.
	 */
	private void loadNext() {
		Logger.d(TAG, "loadNum = " + loadNum);
		mNetworkManager.getGameList(loadNum, mGameType, mSubType, mListHandler);
	}
	
	//登录后重新开始下载
	public void startDownloadFromLogin(int gameId) {
		// Restarts a download after login, finding the row through currentViewMap.
		int pos = currentViewMap.get(gameId);
		executeDownload(pos, gameId);
	}
	
	//走下个下载逻辑
	public boolean startNextDownloadFlash() {
		// Takes the head of the waiting queue and starts it, returning true when a download was
		// started. Only the head is examined: if its game has no row here it is dropped and false
		// is returned without trying the next one.
		Logger.d(TAG, "startNextDownloadFlash count = " + mDownloadManager.getCountWaitingGameIdList() + " " + mDownloadManager.getCountOngoingGameIdList());
		boolean z = false;
		if(mDownloadManager.getCountWaitingGameIdList() > 0){
			if(!currentViewMap.containsKey(mDownloadManager.getWaitingGameIdList().get(0))) {
				//不在当前列表中的游戏直接移出等待队列
				mDownloadManager.removeWaitingGameIdList(mDownloadManager.getWaitingGameIdList().get(0));
	    		return false;
			}
			// The id is read back from the row, which holds the same value because currentViewMap
			// was built from the list.
			int pos = currentViewMap.get(mDownloadManager.getWaitingGameIdList().get(0));
			int gameId = mGameInfoList.get(pos).gameId;
			mDownloadManager.removeWaitingGameIdList(gameId);
			
			executeDownload(pos, gameId);
			
			z = true;
		}
		return z;
	}

	/**
	 * Marks the game ongoing, then either asks the server for play parameters (no resumable task)
	 * or resumes the stored task. Both branches show the GETTING spinner and make sure progress
	 * holds a string, so "0%" later means started but nothing received yet.
	 */
	private void executeDownload(int pos, int gameId) {
		mDownloadManager.addOngoingGameIdList(gameId);
		
		//判断任务是否可恢复
		if(!mDownloadManager.isResume(gameId)){
			// A null or empty progress becomes "0%"; a value such as "37%" is kept.
			if(mGameInfoList.get(pos).progress != null && (mGameInfoList.get(pos).progress.equals("0%") || mGameInfoList.get(pos).progress.equals(""))) {
				mGameInfoList.get(pos).progress = "0%";
			} else {
				if(mGameInfoList.get(pos).progress == null) {
					mGameInfoList.get(pos).progress = "0%";
				}
			}
			mGameInfoList.get(pos).btnState = BTN_STATE_GETTING;
			// The reply arrives in mPlayParamResponseHandler.
			mNetworkManager.getPlayParam(gameId, mPlayParamResponseHandler,
					"android.intent.action.MAIN",
					AppEngine.getInstance().getAppSid());
		}else{
			Logger.d(TAG, "resumeTask");
			if(mGameInfoList.get(pos).progress == null){
				mGameInfoList.get(pos).progress = "0%";
			}
			mGameInfoList.get(pos).btnState = BTN_STATE_GETTING;
			final DownloadTask dt = mDownloadManager.getTask(gameId);
			if(dt!=null){
				Logger.d(TAG, "kenny = " + dt.getStatus());
				//等待任务停下后再恢复，最多等待50次，超时按下载失败处理
				Thread th = new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Polls every 500 ms for 50 rounds, so it gives up after about 25 seconds.
						// The failure message carries only arg1 = gameId, which the failure case
						// reads when msg.obj is null.
						int i = 0;
						for(; i<50; i++) {
							if(dt.mStatus == 6 || dt.mStatus == 5) {
								mDownloadManager.resumeTask(gameId, ListPage.this);
								break;
							}
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if(i == 50) {
							Message msg = mRefreshDownloadStatusHandler.obtainMessage(MSG_DOWNLOAD_FAILD);
							msg.arg1 = gameId;
							mRefreshDownloadStatusHandler.sendMessage(msg);
						}
					}
				});
				th.start();
				
				// The stored task's FlashInfo is kept so the PLAY branch of the click listener can
				// check its swf.
				if(mGameInfoList.get(pos).flashinfo == null) {
					mGameInfoList.get(pos).flashinfo = dt.getFlashInfo();
				}
			}
		}
	}

	/**
	 * Receives page results and failures and hands all view work to mRefreshDownloadStatusHandler,
	 * either as a message or a posted Runnable.
	 */
	private ResponseHandler.ListHandler mListHandler  = new ResponseHandler.ListHandler() {

		@Override
		public void onSuccess( List<GameInfo> infos) {
			Logger.d(TAG, "[onSuccess] infos.size()=" + infos.size());
			Message msg = mRefreshDownloadStatusHandler.obtainMessage();
			msg.what = MSG_UPDATE_LISTVIEW;
			msg.obj = infos;
			mRefreshDownloadStatusHandler.sendMessage(msg);
			
		}

		@Override
		public void onImgSuccess(int gameid, Bitmap iconSrcBmp) {
			Logger.d(TAG, "onImgSuccess gameid = " + gameid);
			// An icon arrival only schedules a redraw, and only once the adapter has rows.
			if(adapter.getCount() > 0) {
				Message msg = mRefreshDownloadStatusHandler.obtainMessage(MSG_NOTIFYDATECHANGE);
				mRefreshDownloadStatusHandler.sendMessage(msg);
			} 

		}

		@Override
		public void onFailed(byte errorCode) {
			Logger.d(TAG, "[onFailed] List errorCode=" + errorCode);

			// Code 3 opens LoginActivity; 1 and 2 show the error view for the first page (loadNum
			// 0) and a toast for later pages; 4 marks the end of the list. Every code then sends
			// MSG_NOTIFYDATECHANGE, which clears isLoading and removes the footer.
			switch (errorCode) {
				case 3:
					LauncherUtil.startActivity(mContext,LoginActivity.class);
					break;
				case 1:
				case 2:
					if(loadNum == 0 ) {
						mRefreshDownloadStatusHandler.post(new Runnable() {
							
							@Override
							public void run() {
								myListView.setVisibility(View.GONE);
								mErrorView.setVisibility(View.VISIBLE);
							}
						});
					} else {
						mRefreshDownloadStatusHandler.post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(mContext, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_LONG).show();
							}
						});
					} 
					break;
				case 4:
					//没有更多游戏
					noGameFlag = true;
					break;
				default:
					break;
			}
			Message msg = mRefreshDownloadStatusHandler.obtainMessage(MSG_NOTIFYDATECHANGE);
			mRefreshDownloadStatusHandler.sendMessage(msg);
		}
	};

	/**
	 * Handles the server's play parameters for one game, found by id through currentViewMap.
	 */
	private ResponseHandler.PlayHandler mPlayParamResponseHandler  = new ResponseHandler.PlayHandler() {

		@Override
		public void onSuccess(int gameId, FlashInfo info) {
			int pos = currentViewMap.get(gameId);
			// The FlashInfo id is derived from its URL and the launch action is fixed to MAIN, the
			// same values set on stored infos in updateInfos.
			info.gameId = FlashInfo.getId(info.flashUrl);
			info.actionName = "android.intent.action.MAIN";
			
			mGameInfoList.get(pos).flashinfo = info;
			
			// If the swf still has to be fetched, the download starts and reports back through the
			// handler; otherwise the game launches at once and its FlashInfo is saved to the
			// download table, so later pages show it as playable.
			boolean isContains = FlashTrack.isNeedDownloadSwf(info.flashUrl, info.mainver, UrlUtility.calcPath(info.flashUrl));
			
			if(isContains) {
				mDownloadManager.startDownloadFlash(info, mRefreshDownloadStatusHandler);
			} else {
				toPlay(pos);
				mGameInfoList.get(pos).btnState = BTN_STATE_PLAY;
				mGameInfoList.get(pos).progress = null;	
	            Message msg = mRefreshDownloadStatusHandler.obtainMessage(MSG_NOTIFYDATECHANGE);
				mRefreshDownloadStatusHandler.sendMessage(msg);
				
				mDBHelper.insertFlashInfo(info);
			}
		}

		@Override
		public void onFailed(int gameId, byte errorCode) {
			Logger.d(TAG, "PlayHandler errorCode " + errorCode);
			// Error 3 resets every queued and ongoing row, then opens LoginActivity with this
			// game's playUrl and the page type. Other errors go to the handler's failure case with
			// arg1 = gameId.
			if(errorCode == 3){
				mRefreshDownloadStatusHandler.post(new Runnable() {
					
					@Override
					public void run() {
						refreshListView();
					}
				});
				int pos = currentViewMap.get(gameId);
				Bundle bundle = new Bundle();
				Logger.d(TAG, "@tiny playUrl=" + mGameInfoList.get(pos).playUrl);
				bundle.putString("gamePlayUrl",mGameInfoList.get(pos).playUrl);
				bundle.putByte("pageType", mPageType);
				LauncherUtil.startActivity(mContext, bundle, LoginActivity.class);
			} else {
				Message msg = mRefreshDownloadStatusHandler.obtainMessage(MSG_DOWNLOAD_FAILD);
				msg.arg1 = gameId;
				mRefreshDownloadStatusHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the ListPage,
	 * and every change below runs there. An exception in any case is caught and logged, so a
	 * message that fails, for example for an id with no currentViewMap entry, is dropped.
	 */
	private	Handler mRefreshDownloadStatusHandler = new Handler()
	{
		// Works out each new game's first button from the download table, then appends it. No
		// stored FlashInfo gives DOWNLOAD, and one whose swf need not be fetched gives PLAY.
		// Otherwise a partial download keeps its rate: 42 gives "42%" with CANCEL if ongoing,
		// WAITING if queued, DOWNLOAD if neither. Status 3, or a rate of 0 or 100 or more, gives
		// DOWNLOAD with no progress.
		private void updateInfos(List<GameInfo> infos) {
			if(infos != null && infos.size()>0){
				// Advances the offset of the next page by the number of games just received.
				loadNum += infos.size();
				for (GameInfo info:infos) {
					FlashInfo fi = mDBHelper.queryFlashInfo(String.valueOf(info.gameId));
					if(fi != null) {
						boolean isContains = FlashTrack.isNeedDownloadSwf(fi.flashUrl, fi.mainver, UrlUtility.calcPath(fi.flashUrl));
						if(isContains) {
								DownloadInfo di = mDBHelper.queryDownloadInfo(String.valueOf(info.gameId));
								if(di != null) {
									int progress = mDBHelper.queryDownloadRateById(String.valueOf(info.gameId));
									if(di.mStatus == 3 || progress >= 100 || progress <= 0) {
										info.btnState = BTN_STATE_DOWNLOAD;
										info.progress = null;
									} else {
										if(mDownloadManager.getOngoingGameIdList().contains(info.gameId)) {
											info.btnState = BTN_STATE_CANCEL;
										} else {
											info.btnState = BTN_STATE_DOWNLOAD;
										}
										if(mDownloadManager.getWaitingGameIdList().contains(info.gameId)) {
											info.btnState = BTN_STATE_WAITING;
										}
										info.progress = progress + "%";
									}
								}
								// flashinfo stays null here; executeDownload or the play-parameter
								// reply fills it in later.
								info.flashinfo = null;
						}else {
							info.flashinfo = fi;
							info.btnState = BTN_STATE_PLAY;
							info.progress = null;
						}
						// Stored infos get the same derived id and MAIN action as fresh play
						// parameters.
						fi.gameId = FlashInfo.getId(fi.flashUrl);
						fi.actionName = "android.intent.action.MAIN";
					} else {
						info.btnState = BTN_STATE_DOWNLOAD;
						info.progress = null;
					}
					mGameInfoList.add(info);
				}
			}
		}

		@Override
		public void handleMessage(Message msg)
		{
			try {
				super.handleMessage(msg);
				switch (msg.what)
				{
					case MSG_DOWNLOAD_PROGRESS:	
						DownloadTask dt1 = (DownloadTask)msg.obj;
						int pos1 = currentViewMap.get(dt1.getTaskId());
						
						// Only status 2 is drawn. The new text is set on the visible child
						// directly instead of calling notifyDataSetChanged. Nothing is drawn
						// during a touch scroll, but the GameInfo already holds the new value, so
						// the next bind shows it.
						if(dt1.getStatus() == 2) {
							if(mGameInfoList.get(pos1).flashinfo == null) {
								mGameInfoList.get(pos1).flashinfo = dt1.getFlashInfo();
							}
							if(!mGameInfoList.get(pos1).progress.equals(dt1.getProgress() + "%")) {
								mGameInfoList.get(pos1).progress = (dt1.getProgress() + "%");
								if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						            return;
						        }
						        int wantedPosition = pos1; // Whatever position you're looking for
						        int firstPosition = myListView.getFirstVisiblePosition() - myListView.getHeaderViewsCount(); // This is the same as child #0
						        int wantedChild = wantedPosition - firstPosition;
						        // Say, first visible position is 8, you want position 10, wantedChild will now be 2
						        // So that means your view is child #2 in the ViewGroup:
						        if (wantedChild < 0 || wantedChild >= myListView.getChildCount()) {
						            Logger.w(TAG, "Unable to get view for desired position, because it's not being displayed on screen.");
						            return;
						        }
						        // Could also check if wantedPosition is between listView.getFirstVisiblePosition() and listView.getLastVisiblePosition() instead.
						        View wantedView = myListView.getChildAt(wantedChild);
						        ViewHolder holder = (ViewHolder) wantedView.getTag();
						        GameInfo info = mGameInfoList.get(pos1);
						        if(info.progress != null) {
									holder.progress.setText(info.progress);
								}
							}
							
						}
						
						break;
					case MSG_DOWNLOAD_COMPLETED:
						DownloadTask dt = (DownloadTask)msg.obj;
						// The finished row switches to PLAY and the next waiting game is started.
						int pos = currentViewMap.get(dt.getTaskId());
						Logger.d(TAG, "MSG_DOWNLOAD_COMPLETED " + mGameInfoList.get(pos).gameName);
						mGameInfoList.get(pos).progress = null;
						mGameInfoList.get(pos).btnState = BTN_STATE_PLAY;
						adapter.notifyDataSetChanged();
						startNextDownloadFlash();
						break;

					case MSG_DOWNLOAD_START:
						DownloadTask dt3 = (DownloadTask)msg.obj;
						int pos3 = currentViewMap.get(dt3.getTaskId());
						mGameInfoList.get(pos3).btnState = BTN_STATE_CANCEL;
						if(mGameInfoList.get(pos3).progress == null) {
							mGameInfoList.get(pos3).progress = "0%";
						}
						Logger.d(TAG, "MSG_DOWNLOAD_START " + dt3.getFlashInfo().gameName);
						// The list is redrawn only when idle and the row is on screen; otherwise
						// the new state shows at the next bind.
						if(mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							//刷新正在下载的view状态
							if(pos3  >= myListView.getFirstVisiblePosition() && pos3 <= myListView.getLastVisiblePosition()) {
								adapter.notifyDataSetChanged();
							}
						}
						
						break;
					case -1:
					// -1 shares this path. With no task object (resume timeout or play-parameter
					// error) arg1 holds the game id. The row returns to DOWNLOAD, its ongoing slot
					// is freed and the next waiting game starts.
					case MSG_DOWNLOAD_FAILD:
						Logger.d(TAG, "MSG_DOWNLOAD_FAILD");
						//清理下载队列，并开始下一个下载
						DownloadTask dt2 = (DownloadTask)msg.obj;
						int pos2 ;
						if(dt2 == null) {
							pos2 = currentViewMap.get(msg.arg1);
						} else {
							pos2 = currentViewMap.get(dt2.getTaskId());
						}
						Toast.makeText(mContext, mGameInfoList.get(pos2).gameName + "\u4e0b\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
						mGameInfoList.get(pos2).progress = null;
						mGameInfoList.get(pos2).btnState = BTN_STATE_DOWNLOAD;
						mDownloadManager.removeOngoingGameIdList(mGameInfoList.get(pos2).gameId);
						
						startNextDownloadFlash();
						adapter.notifyDataSetChanged();
						break;
					// Message 11 carries a game id in arg1 and a URL string in obj; the URL is
					// stored as the row's swfDownloadUrl and the main flash task starts with this
					// page as observer.
					case 11:
						int tpos = currentViewMap.get(msg.arg1);
						mGameInfoList.get(tpos).flashinfo.swfDownloadUrl = (String)(msg.obj);
						Logger.d(TAG, "" +mGameInfoList.get(tpos).flashinfo);
						mDownloadManager.startDownloadMainFlashTask(ListPage.this, mGameInfoList.get(tpos).flashinfo);
						break;
						
					// Clears isLoading and the footer without adding rows, after a list failure or
					// an icon arrival.
					case MSG_NOTIFYDATECHANGE:
						isLoading = false;
						myListView.removeFooterView(loadingView);
						adapter.notifyDataSetChanged();
						break;
					// Appends the page, then clears isLoading and the footer so the next scroll to
					// the bottom can request more.
					case MSG_UPDATE_LISTVIEW:
						updateInfos((List<GameInfo>) msg.obj);
						isLoading = false;
						myListView.removeFooterView(loadingView);
						adapter.notifyDataSetChanged();
						break;
	
					default:
						break;
				}
			} catch (Exception e) {
				Logger.d(TAG, e.toString());
			}
			
		}
	};
	

	/**
	 * Background, spinner and clickability are reset first so a recycled row drops its previous
	 * look, then the per-state look is applied. The state goes into the button's tag for the click
	 * listener and into the GameInfo's btnState, so this call changes the model, not only the
	 * view.
	 */
	public void showBtn(int state, ViewHolder mViewHolder, int pos){
		mViewHolder.btn.setBackgroundResource(R.drawable.weak_button_bg);
		mViewHolder.waiting.setVisibility(View.GONE);
		mViewHolder.btn.setClickable(true);
		
		switch(state){
			case BTN_STATE_DOWNLOAD:
				mViewHolder.btnText.setText(getResources().getString(R.string.context_menu_download));
				break;
			case BTN_STATE_CANCEL:
				mViewHolder.btnText.setText(getResources().getString(R.string.context_menu_cancel));
				break;
			case BTN_STATE_PLAY:
				mViewHolder.btnText.setText(getResources().getString(R.string.context_menu_play));
				mViewHolder.progress.setVisibility(View.GONE);
				mViewHolder.btn.setBackgroundResource(R.drawable.playbtn_bg);
				break;
			case BTN_STATE_WAITING:
				mViewHolder.btnText.setText(getResources().getString(R.string.context_menu_waiting));
				break;
			// The button is made unclickable, so no second request starts while play parameters or
			// a resume are pending.
			case BTN_STATE_GETTING:
				mViewHolder.waiting.setVisibility(View.VISIBLE);
				mViewHolder.progress.setVisibility(View.GONE);
				mViewHolder.btn.setClickable(false);
				final AnimationDrawable loadingCircle = (AnimationDrawable) mViewHolder.waiting.getBackground();
				mViewHolder.waiting.post(new Runnable() {
		            @Override
					public void run() {
		            	loadingCircle.start();
		            }
		        });
				mViewHolder.btnText.setText(getResources().getString(R.string.context_menu_getting));
				break;
		}
		mViewHolder.btn.setTag(state);
		mGameInfoList.get(pos).btnState = state;
	}
    
    public class ViewState {
		int gameId;
		int btnState = BTN_STATE_DOWNLOAD;
		String progress;
		FlashInfo flashinfo;
	}
	
    /**
     * Child views of one row, kept in the row's tag. The copying constructor takes over only the
     * first five views; the rest stay null.
     */
    public class ViewHolder {
		ImageView imageView;
		TextView name;
		RatingBar ratingBar;
		TextView popularity;
		TextView size;
		ImageView waiting;
		TextView progress;
		View btn;
		TextView btnText;
		ImageView btnProgressBg;
		
		public ViewHolder(ViewHolder viewHolder) {
			imageView = viewHolder.imageView;
			name = viewHolder.name;
			ratingBar = viewHolder.ratingBar;
			popularity = viewHolder.popularity;
			size = viewHolder.size;
		}

		public ViewHolder() {
		}
	}
	
	/**
	 * Row button handler. If gameGrid reports its disable flag, the click is consumed and the flag
	 * reset. Otherwise the row position comes from the button's parent and the action from the
	 * button's tag.
	 */
	private View.OnClickListener myClickListener = new OnClickListener() {

        @Override
		public void onClick(View v) {
        	try {
				if(gameGrid != null && gameGrid.getListPageButtonDisableFlag()) {
					gameGrid.resetListPageButtonDisableFlag();
				} else {
					int pos = myListView.getPositionForView((View) (v.getParent()));
					View rowView = (View) myListView.getChildAt(pos - myListView.getFirstVisiblePosition());
					ViewHolder mViewHolder = (ViewHolder)rowView.getTag();
					Logger.d(TAG, "mViewHolder.name.getText() = " + mViewHolder.name.getText() + " " + pos);
					int gameId = mGameInfoList.get(pos).gameId;
					switch((Integer)v.getTag()){
						case BTN_STATE_DOWNLOAD:
							updateStatistics(0);
							
							Logger.d(TAG, "mGameInfoList.get(pos).progress = " + mGameInfoList.get(pos).progress);
							
							// A download needs external storage; when the checker's result differs
							// from the expected string, the result is toasted and nothing starts.
							PluginSDCardChecker sdcardChecker = new PluginSDCardChecker();
							final String result = sdcardChecker.checkResult(Environment.getExternalStorageState());
							if (!"\u5b58\u50a8\u5361\u53ef\u7528".equals(result)) {
								mRefreshDownloadStatusHandler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
									}
								});
								break;
							}
							
							// A game with a stored FlashInfo whose swf need not be fetched is
							// launched directly; a partial stored download keeps its percentage
							// and continues below.
							FlashInfo fi = mDBHelper.queryFlashInfo(String.valueOf(gameId));
							if(fi != null) {
								if(FlashTrack.isNeedDownloadSwf(fi.flashUrl, fi.mainver, UrlUtility.calcPath(fi.flashUrl))) {
									DownloadInfo di = mDBHelper.queryDownloadInfo(String.valueOf(gameId));
									if(di != null) {
										int progress = mDBHelper.queryDownloadRateById(String.valueOf(gameId));
										if(di.mStatus == 3 || progress >= 100 || progress <= 0) {
											mGameInfoList.get(pos).btnState = BTN_STATE_DOWNLOAD;
											mGameInfoList.get(pos).progress = null;
										} else {
											mGameInfoList.get(pos).btnState = BTN_STATE_DOWNLOAD;
											mGameInfoList.get(pos).progress = progress + "%";
										}
									}
									mGameInfoList.get(pos).flashinfo = null;
								} else {
									mGameInfoList.get(pos).flashinfo = fi;
									mGameInfoList.get(pos).btnState = BTN_STATE_PLAY;
									mGameInfoList.get(pos).progress = null;
									showBtn(BTN_STATE_WAITING, mViewHolder, pos);
									toPlay(pos);
									break;
								}
								
							} 
							// With two or more downloads ongoing the game is queued and shown as
							// WAITING; startNextDownloadFlash starts it when a slot frees.
							if(mDownloadManager.getCountOngoingGameIdList() >= 2){
								
								mDownloadManager.addWaitingGameIdList(gameId);
								
								showBtn(BTN_STATE_WAITING, mViewHolder, pos);
							}else{
								executeDownload(pos, gameId);
								adapter.notifyDataSetChanged();
							}
							break;
						case BTN_STATE_CANCEL:
							// A game still in the waiting queue only needs removing from it; an
							// ongoing game also has its task cancelled, its slot freed and the
							// next waiting game started.
							mGameInfoList.get(pos).btnState = BTN_STATE_DOWNLOAD;
							if("0%".equals(mGameInfoList.get(pos).progress)){
								//代表在等待中
								mGameInfoList.get(pos).progress = null;
							}
							updateStatistics(1);
							if(!mDownloadManager.removeWaitingGameIdList(gameId)){
								mDownloadManager.removeOngoingGameIdList(gameId);
								mDownloadManager.cancelTask(gameId);
								
								startNextDownloadFlash();
								adapter.notifyDataSetChanged();
							}
							break;
						case BTN_STATE_PLAY:
							updateStatistics(2);
							// If the swf still has to be fetched, the play parameters are
							// requested again and the row shows CANCEL. Otherwise any open player
							// activity is closed before LoadingActivity opens with the playUrl.
							if(FlashTrack.isNeedDownloadSwf(mGameInfoList.get(pos).flashinfo.flashUrl, mGameInfoList.get(pos).flashinfo.mainver, UrlUtility.calcPath(mGameInfoList.get(pos).flashinfo.flashUrl))) {
								mGameInfoList.get(pos).progress = null;
								mGameInfoList.get(pos).btnState = BTN_STATE_CANCEL;
								
								mNetworkManager.getPlayParam(gameId, mPlayParamResponseHandler,
										"android.intent.action.MAIN",
										AppEngine.getInstance().getAppSid());
								showBtn(BTN_STATE_CANCEL, mViewHolder, pos);
							} else {
							
								if(((ActivityManager)AppEngine.getInstance().getManager((byte) 10)).containsActivity(BaseActivity.PLAYER_ID)) {
									((ActivityManager)AppEngine.getInstance().getManager((byte) 10)).finishActivity(BaseActivity.PLAYER_ID);
								}
								Bundle mBundle = new Bundle();
								mBundle.putString("playUrl", mGameInfoList.get(pos).playUrl);
								LauncherUtil.startActivity(mContext, "android.intent.action.MAIN",
										mBundle, LoadingActivity.class);
							}
							break;
						case BTN_STATE_WAITING:
							mDownloadManager.removeWaitingGameIdList(gameId);
							showBtn(BTN_STATE_DOWNLOAD, mViewHolder, pos);
							break;
					}
				}
			} catch (Exception e) {
				Logger.d(TAG, e.toString());
			}
        }
    };
    
    /**
     * Frees the game's ongoing slot and starts the next waiting download before launching, so the
     * queue keeps moving while the game plays.
     */
    private void toPlay(int pos) {
		int gameId = mGameInfoList.get(pos).gameId;
		mDownloadManager.removeOngoingGameIdList(gameId);
		startNextDownloadFlash();
		if(((ActivityManager)AppEngine.getInstance().getManager((byte) 10)).containsActivity(BaseActivity.PLAYER_ID)) {
			((ActivityManager)AppEngine.getInstance().getManager((byte) 10)).finishActivity(BaseActivity.PLAYER_ID);
		}
		Bundle mBundle = new Bundle();
		mBundle.putString("playUrl", mGameInfoList.get(pos).playUrl);
		LauncherUtil.startActivity(mContext, "android.intent.action.MAIN",
				mBundle, LoadingActivity.class);
	}
	@Override
	public void onTaskCreated(Task task) {
	}

	@Override
	public void onTaskStarted(Task task) {
		// Each task callback only posts a message, so all list and view changes happen on the
		// handler's thread; only status 1 is reported as a start.
		if(task.getStatus() == 1) {
			Message msg = mRefreshDownloadStatusHandler.obtainMessage(MSG_DOWNLOAD_START, task);
			mRefreshDownloadStatusHandler.sendMessage(msg);
		}
	}

	@Override
	public void onTaskProgress(Task task) {
		// Progress messages are delivered 50 ms after the callback.
		Message msg = mRefreshDownloadStatusHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS, task);
		mRefreshDownloadStatusHandler.sendMessageDelayed(msg, 50);
	}

	@Override
	public void onTaskCompleted(Task task) {
		Message msg = mRefreshDownloadStatusHandler.obtainMessage(MSG_DOWNLOAD_COMPLETED, task);
		mRefreshDownloadStatusHandler.sendMessage(msg);
	}

	@Override
	public void onTaskFailed(Task task) {
		// Failures with status 6 are not reported; the resume loop in executeDownload treats
		// status 6 as ready to resume.
		if(task.getStatus() != 6) {
			Message msg = mRefreshDownloadStatusHandler.obtainMessage(MSG_DOWNLOAD_FAILD, task);
			mRefreshDownloadStatusHandler.sendMessage(msg);
		}
	}
	
	//清空等待和进行中的下载队列，并将对应条目恢复为下载状态
	public void refreshListView() {

		// Rows are reset before each queue is cleared so they can still be matched by id; the
		// ongoing games lose their slots without their tasks being cancelled here.
		for(Integer gameId : mDownloadManager.getWaitingGameIdList()) {
			// Waiting games without a row on this page are skipped. Ongoing games below are
			// checked for null first.
			if(currentViewMap.get(gameId) == null) {
				continue;
			}
			int pos = currentViewMap.get(gameId);
			if("0%".equals(mGameInfoList.get(pos).progress)){
				mGameInfoList.get(pos).progress = null;
			}
			mGameInfoList.get(pos).btnState = BTN_STATE_DOWNLOAD;
		}
		mDownloadManager.clearWaitingGameIdList();
		for(Integer gameId : mDownloadManager.getOngoingGameIdList()) {
			if(currentViewMap.get(gameId) != null){
				int pos = currentViewMap.get(gameId);
				if("0%".equals(mGameInfoList.get(pos).progress)){
					mGameInfoList.get(pos).progress = null;
				}
				mGameInfoList.get(pos).btnState = BTN_STATE_DOWNLOAD;
			}else{
				Logger.d(TAG, "gameId is null");
			}
		}
		mDownloadManager.clearOngoingGameIdList();
		adapter.notifyDataSetChanged();
	}
	/**
	 * Resets only rows whose stored swf still needs fetching, so playable rows keep PLAY, then
	 * empties both queues and redraws.
	 */
	public void clearGameIdList(){
		for(int i = 0; i<mGameInfoList.size(); i++) {
			FlashInfo fi = mDBHelper.queryFlashInfo(String.valueOf(mGameInfoList.get(i).gameId));
			if(fi != null) {
				boolean isContains = FlashTrack.isNeedDownloadSwf(fi.flashUrl, fi.mainver, UrlUtility.calcPath(fi.flashUrl));
				if(isContains) {
					mGameInfoList.get(i).progress = null;
					mGameInfoList.get(i).btnState = BTN_STATE_DOWNLOAD;
				}
			}
		}
		mDownloadManager.clearWaitingGameIdList();
		mDownloadManager.clearOngoingGameIdList();
		adapter.notifyDataSetChanged();
	}
	/**
	 * Only redraws; the list contents are unchanged.
	 */
	public void notifyGameIdList() {
		adapter.notifyDataSetChanged();	
	}
	
	/**
	 * Maps an action id, 0 download, 1 cancel and 2 play as passed by the click listener, to a
	 * statistics key chosen by game type; any other game type or id records nothing. mGameType
	 * must not be null.
	 */
	private void updateStatistics(int id){
		if(mGameType.equals("1007")||mGameType.equals("1009")){
			switch(id){
			case 0:mStatisticsManager.update("k10");
			break;
			case 1:mStatisticsManager.update("k11");
			break;
			case 2:mStatisticsManager.update("k12");
			break;
			}
		}else if(mGameType.equals("1008")){
			switch(id){
			case 0:mStatisticsManager.update("k5");
			break;
			case 1:mStatisticsManager.update("k6");
			break;
			case 2:mStatisticsManager.update("k7");
			break;
			}
		}
	}
}
