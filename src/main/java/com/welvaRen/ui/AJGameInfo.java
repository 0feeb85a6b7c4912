/*
 * Shows one game's details and manages downloading and installing its APK. onCreate reads the game
 * id from the launching intent, binds the views and registers two broadcast receivers.
 * DoRequestForGameInfo then starts several network requests in parallel. Each handler stores its
 * result and, once every expected response has arrived, addGameInfoView fills the logo, the
 * friends, honor and rank tiles, and the picture gallery. The app-info response supplies the
 * download URL, version and package; setButtonStatus then picks the button layout from the install
 * status and the file manager's record for this game. Download tasks live in AJGameDownManager's
 * static list, so they are shared with other screens, and the receivers only react to broadcasts
 * carrying this screen's game id.
 */
package com.welvaRen.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaRen.AppleJuice;
import com.welvaRen.common.AJHonorInfo;
import com.welvaRen.common.AJHonorXmlParser;
import com.welvaRen.db.AJSQLLite;
import com.welvaRen.downManager.AJGameDownManager;
import com.welvaRen.downManager.AJGameDownTask;
import com.welvaRen.downManager.AJGameFileManager;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetAppInfoRes;
import com.welvaRen.network.protocol.TIgamePlusGetCfgRes;
import com.welvaRen.network.protocol.TIgamePlusGetHRFRes;
import com.welvaRen.network.protocol.TIgamePlusGetTagRes;
import com.welvaRen.network.requests.AJFriendRequest;
import com.welvaRen.network.requests.AJGameRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJImage;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJLog;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;
import com.welvaRen.ui.common.AJImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AJGameInfo extends AJActivity
{

	private Gallery mGallery;

	private ImageAdapter mGalleryAdapter;

	/**
	 * One small dot view per gallery picture, tagged with its Integer index. initGalleryView
	 * rebuilds the list and showPicIndex lays it out again on each selection.
	 */
	private ArrayList<ImageView> mIndexList;

	private LinearLayout m_gameInfo_indexLayout;

	private Button m_installButton;

	private Button m_downButton;

	private RelativeLayout aj_gameInfo_downLayout;

	/**
	 * Its tag drives the pause/resume click handler. The tag is 1 while the pause icon is shown
	 * (showDowningState) and 0 while the start icon is shown (pause, finished and initial states).
	 */
	private ImageView m_downState_ImageView;

	private ImageView m_downCancel_ImageView;

	private RelativeLayout aj_downStateBg_relativeLayout;

	private RelativeLayout aj_downCancelBg_relativeLayout;

	private RelativeLayout aj_honorLayout;

	private RelativeLayout aj_rankLayout;

	private RelativeLayout aj_friendsLayout;

	private TextView m_gameNameTextView;

	private TextView m_gamePubTradeTextView;

	private TextView m_gameIntroductionTextView;

	private TextView m_downProgress_TextView;

	private ImageView rankIcon;

	private ImageView honorIcon;

	private ImageView friendsIcon;

	private TextView m_friends_TextView;

	private TextView m_rank_TextView;

	private TextView m_honor_TextView;

	private ProgressBar m_progressBar;

	private TextView aj_install_statetTextView;

	private TIgamePlusGetCfgRes m_getCfgRes;

	/**
	 * Last percentage received from a progressUpdate broadcast for this game.
	 */
	private int m_downValue;

	/**
	 * Set to true when this game id shows up in the user's game list; the code here only ever sets
	 * it to true.
	 */
	private boolean m_isInstall;

	private AJImage m_ajimage;

	private long m_gameId;

	private String m_gameState;

	private String m_gameName = "";

	private String m_gameCompanyName = "";

	/**
	 * Offset of the next page in the paged game-list request; it advances by the number of games
	 * each page returns.
	 */
	private int startNum = 0;

	/**
	 * Page size sent with every game-list request.
	 */
	private int reqNum = 10;

	/**
	 * Running count of games received so far, compared against the server's total to decide
	 * whether to fetch another page.
	 */
	private int reqfinishedNum = 0;

	private int m_iRankCount;

	private int m_friendsCount;

	private int numTotalHonors;

	private int numUnlockHonors;

	private TIgamePlusGetTagRes m_myGameList;

	/**
	 * Download task for this game. It is created here, or looked up again in the shared task list
	 * by setButtonStatus when the screen reopens while a download is in progress.
	 */
	private AJGameDownTask ajDownTask;

	private String url;

	private String version;

	private String packageName;

	/**
	 * Local file name of the APK under AJGameDownManager.localPath. It is derived only from
	 * m_gameId once a URL is known.
	 */
	private String apkFileName;

	private AJSQLLite m_base;

	ListenerReceiver downExitre;

	FinishReceiver downFinishExitre;

	/**
	 * Stops showErrorInfo from rewriting the text more than once per resume; onResume clears it.
	 */
	private boolean errorInfoFlag;

	private TIgamePlusGetHRFRes stGetHRFRes;

	private String m_logoUrl;

	private String m_remark = "";

	/**
	 * Screenshot URLs from the app-info response. The string holds three '|'-separated groups, one
	 * per screen type, and each group holds '@'-separated URLs.
	 */
	private String picUrllink;

	private AJImageView[] mImageViewSet;

	private String[] mGalleryLinkUrl;

	/**
	 * Lets onResume skip the install-state refresh on the first resume, because packageName is
	 * still unknown then; HandleGetAppInfo sets the button state once app info arrives.
	 */
	private boolean m_firstAppear = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_gameinfo"));
		SetTitle("游戏介绍");
		// The shared task list is created lazily because the receivers and click handlers add to
		// it and scan it without null checks in several places.
		if (AJGameDownManager.m_ajGameDownTaskList == null)
		{
			AJGameDownManager.m_ajGameDownTaskList = new ArrayList<AJGameDownTask>();
		}
		// The download database is opened only when an SD card is present. Without one,
		// setButtonStatus and downAction stop before touching the file manager.
		if (AJGlobalInfo.hasSDCard)
		{
			openBaseData();
		}
		mIndexList = new ArrayList<ImageView>();
		// getData must run before findViewById, because findViewById copies m_gameName and
		// m_gameCompanyName from the intent into the text views.
		getData();
		findViewById();
		
		// Both receivers stay registered for the life of the activity; onDestroy unregisters them.
		downRegListener();
		finishListener();
	}

	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Switches the screen to the game in the new intent and reissues every request. A missing
		// id reads as -1.
		m_gameId = intent.getExtras().getLong("gameId", -1);
		m_gameState = intent.getExtras().getString("installState");
		
		DoRequests();
	}
	
	/**
	 * Makes sure the static file manager exists and its database is open with the download table
	 * created. Any failure is printed and swallowed, so later calls may still find no open
	 * database.
	 */
	private void openBaseData()
	{
		try
		{
			if (AJGameDownManager.m_ajGameFileManager == null)
			{
				AJGameDownManager.m_ajGameFileManager = new AJGameFileManager(this);
			}
			// The database is opened again when there is no handle yet or the database file is
			// missing.
			if (AJGameDownManager.m_ajGameFileManager.aJAppleJuiceDatabase == null
					|| !AJGameFileManager.isDBexists())
			{
				AJGameDownManager.m_ajGameFileManager.openDB();
				AJGameDownManager.m_ajGameFileManager.CreateDownLoadTable();
			}
			// A handle that exists but has been closed is reopened too, and the table creation is
			// repeated.
			if (AJGameDownManager.m_ajGameFileManager.aJAppleJuiceDatabase != null
					&& !AJGameDownManager.m_ajGameFileManager.aJAppleJuiceDatabase.isOpen())
			{
				AJGameDownManager.m_ajGameFileManager.openDB();
				AJGameDownManager.m_ajGameFileManager.CreateDownLoadTable();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Listens for the "progressUpdate" action, which carries per-game download percentages.
	 */
	public void downRegListener()
	{
		downExitre = new ListenerReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("progressUpdate");
		registerReceiver(downExitre, intentfilter);
	}

	/**
	 * Listens for the "downFinish" action, which reports how a download ended.
	 */
	public void finishListener()
	{
		downFinishExitre = new FinishReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("downFinish");
		registerReceiver(downFinishExitre, intentfilter);
	}

	/**
	 * Reacts to the end of this game's download. The netWorkInfo extra selects one of three
	 * outcomes: full cleanup and reset, an automatic restart, or the finished (install) state.
	 */
	class FinishReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle b = intent.getExtras();

			if (b != null)
			{
				// Broadcasts for other games are ignored, since every screen shares the same
				// action names.
				if (m_gameId == b.getLong("gameId"))
				{
					// Value 1 clears the stored download records and local size, deletes the
					// partial APK, shows the download button again and drops the task from the
					// shared list.
					if (b.getInt("netWorkInfo") == 1)
					{
						AJTools.makeText(AJGameInfo.this, "下载文件链接有误", 0).show();
						AJGameDownManager.m_ajGameFileManager.deleteLoadData(m_gameId);
						AJGameDownManager.m_ajGameFileManager.clearLocalDownSize(m_gameId);
						deleFileFormSDCord(AJGameDownManager.localPath + "/" + apkFileName);
						beginDowningState();
						deleteTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, m_gameId);
					}
					else if (b.getInt("netWorkInfo") == 2 && AJGameFileManager.downActivityTag == 0)
					{
						// Value 2 restarts from scratch only while downActivityTag is 0, which
						// onResume sets. The old task entry is removed first so the list holds at
						// most one task for this game from here.
						deleteTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, m_gameId);
						ajDownTask = new AJGameDownTask(AJGameInfo.this, m_gameId, AJGameDownManager.m_ajGameFileManager,
							url, apkFileName, m_gameName, packageName, version);
						ajDownTask.execute("0");
						AJGameDownManager.m_ajGameDownTaskList.add(ajDownTask);
					}
					else
					{
						// Any other value, including 2 while the tag is non-zero, switches to the
						// install button.
						finished();
					}
				}
			}
		}

	}

	/**
	 * Mirrors download progress for this game: the "gameDate" extra is the percentage shown in the
	 * text and the bar.
	 */
	class ListenerReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle b = intent.getExtras();
			if (b != null)
			{
				if (m_gameId == b.getLong("gameId"))
				{
					m_downValue = b.getInt("gameDate");
					m_downProgress_TextView.setText("下载中 " + m_downValue + "%");
					m_progressBar.setProgress(m_downValue);
					// When gameState is 1, the percentage text is overwritten with the paused
					// wording, while the bar keeps the new value.
					if(b.getInt("gameState") == 1){
						m_downProgress_TextView.setText("暂停下载 " + m_downValue + "%");
					}
				}
			}
		}
	}

	@Override
	public void DoRequests()
	{
		// Uses request type 0 for the game info of the current id.
		DoRequestForGameInfo(0, m_gameId);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Resetting the tag lets FinishReceiver restart a download automatically while this screen
		// is in front.
		AJGameFileManager.downActivityTag = 0;
		errorInfoFlag = false;
		// Later resumes re-check whether the package was installed or removed while away, and set
		// the buttons again.
		if(!m_firstAppear){
			setButtonStutas(showInStallState(true));
		}
		m_firstAppear = false;
	}
	@Override
	public void onStop(){
		super.onStop();
	}
	@Override
	public void onPause(){
		super.onPause();
	}
	/**
	 * Returns "unStalled" without an SD card, so the state logic treats the game as not installed.
	 * Otherwise AJTools decides; setButtonStatus acts only on "unStalled" and "installed".
	 */
	private String showInStallState(boolean needUpdate)
	{
		if(!AJGlobalInfo.hasSDCard){
			return "unStalled";
		}
		return AJTools.isInstalledApp(this, packageName, needUpdate);
	}

	@Override
	public void onDestroy()
	{
		// Closes m_base when set, and unregisters the receivers from onCreate so they no longer
		// touch destroyed views.
		super.onDestroy();
		if (m_base != null)
		{
			m_base.closeDB();
			m_base = null;
		}
		if (downExitre != null)
		{
			unregisterReceiver(downExitre);
		}
		if (downFinishExitre != null)
		{
			unregisterReceiver(downFinishExitre);
		}
	}

	private void setListener()
	{
		// Runs after the app-info response, whether it succeeded or failed. The guard avoids a
		// NullPointerException if views were not bound.
		if (aj_downStateBg_relativeLayout == null || aj_downCancelBg_relativeLayout == null
				|| m_installButton == null)
		{
			return;
		}
		// Pause/resume toggle, keyed on the state image's tag.
		aj_downStateBg_relativeLayout.setOnClickListener(new OnClickListener()
		{

			public void onClick(View arg0)
			{
				// Tag 0 means the start icon is showing, so the click resumes or starts a
				// download.
				if (((Integer) m_downState_ImageView.getTag()) == 0)
				{
					if (ajDownTask != null)
					{
						// If the file manager says the transfer can be continued, the existing
						// task resumes. Otherwise it is cancelled, removed from the shared list
						// and replaced by a fresh task started with "0".
						if (AJGameDownManager.m_ajGameFileManager.canContinued(m_gameId))
						{
							m_downProgress_TextView.setText("连接中...");
							ajDownTask.continued();

						}
						else
						{
							ajDownTask.cancel(false);
							deleteTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, m_gameId);
							ajDownTask = null;
							ajDownTask = new AJGameDownTask(AJGameInfo.this, m_gameId, AJGameDownManager.m_ajGameFileManager,
								url, apkFileName, m_gameName, packageName, version);
							ajDownTask.execute("0");
							AJGameDownManager.m_ajGameDownTaskList.add(ajDownTask);
						}
						showDowningState();
					}
					else
						if (!getDownInfoFinish())
						{
							// No task and incomplete download info: this happens when app info has
							// not arrived or lacked a field, so nothing is started.
							AJTools.makeText(AJGameInfo.this, "获取下载信息失败", Toast.LENGTH_SHORT).show();
						}
						else
						{
							showDowningState();
							ajDownTask = new AJGameDownTask(AJGameInfo.this, m_gameId, AJGameDownManager.m_ajGameFileManager,
								url, apkFileName, m_gameName, packageName, version);
							ajDownTask.execute("0");
							AJGameDownManager.m_ajGameDownTaskList.add(ajDownTask);
						}

				}
				else
				{
					// Tag 1 means the pause icon is showing. Pausing is allowed only if the shared
					// list holds a task for this game and this screen holds a reference to it.
					if(((Integer) m_downState_ImageView.getTag()) == 1)
					{
						if (checkGameDowningInOwnApp(AJGameDownManager.m_ajGameDownTaskList, m_gameId)
								&& ajDownTask != null)
						{
							showDownPauseState();
							m_downProgress_TextView.setText("暂停下载");
							ajDownTask.pause();
						}
						else
						{
							AJTools.makeText(AJGameInfo.this, "对不起，您不能暂停下载", Toast.LENGTH_SHORT)
									.show();
						}
					
					}

				}
			}
		});

		// Cancel works only for a task this screen can reach. The task is cancelled first, then
		// its records, local size and partial file are cleared, so a later download starts from
		// zero.
		aj_downCancelBg_relativeLayout.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				if (checkGameDowningInOwnApp(AJGameDownManager.m_ajGameDownTaskList, m_gameId)
						&& ajDownTask != null)
				{
					ajDownTask.cancel(false);
					AJGameDownManager.m_ajGameFileManager.deleteLoadData(m_gameId);
					AJGameDownManager.m_ajGameFileManager.clearLocalDownSize(m_gameId);
					deleFileFormSDCord(AJGameDownManager.localPath + "/" + apkFileName);
					beginDowningState();
					deleteTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, m_gameId);

				}
				else
				{
					AJTools.makeText(AJGameInfo.this, "对不起，您不能取消下载", Toast.LENGTH_SHORT).show();
				}

			}
		});
		// Tints the text on press and restores white on release or cancel. Only a real release
		// starts downAction.
		m_downButton.setOnTouchListener(new OnTouchListener()
		{

			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					m_downButton.setTextColor(0xFF777D6D);
				}
				else
				{
					if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						m_downButton.setTextColor(Color.WHITE);
						if (event.getAction() == MotionEvent.ACTION_UP)
						{

							downAction();

						}
					}
				}
				// Returning false leaves the event to the button's own handling, so its pressed
				// drawable still updates.
				return false;
			}
		});
		m_installButton.setOnTouchListener(new OnTouchListener()
		{

			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					m_installButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
				}
				else
				{
					if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						m_installButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
						if (event.getAction() == MotionEvent.ACTION_UP)
						{

							// Checks the downloaded file against the size recorded for this game.
							// 0 installs it; 1 and 2 both reset the UI, records, task and file,
							// and differ only in their toast.
							int temp = AJGameDownManager.checkApkCanInstall(AJGameDownManager.localPath
									+ "/" + apkFileName, AJGameDownManager.m_ajGameFileManager.getDownSize(m_gameId));
							if (temp == 0)
							{
								AJTools.installApp(AJGameInfo.this, AJGameDownManager.localPath + "/"
									+ apkFileName);
							}
							// 1 表示没有文件
							else if (temp == 1)
							{
								AJTools.makeText(AJGameInfo.this, "安装失败，请检查apk是否存在",
									Toast.LENGTH_SHORT).show();
								beginDowningState();
								AJGameDownManager.m_ajGameFileManager.deleteLoadData(m_gameId);
								AJGameDownManager.m_ajGameFileManager.clearLocalDownSize(m_gameId);
								AJGameDownManager.deleteTaskFormDownList(
									AJGameDownManager.m_ajGameDownTaskList, m_gameId);
								AJGameDownManager.deleteAppFormSD(AJGameInfo.this, AJGameDownManager.localPath
										+ "/" + apkFileName);
								
							}
							else if (temp == 2)
							{
								AJTools.makeText(AJGameInfo.this, "安装失败，下载包有误，请重新下载",
									Toast.LENGTH_SHORT).show();
								beginDowningState();
								AJGameDownManager.m_ajGameFileManager.deleteLoadData(m_gameId);
								AJGameDownManager.m_ajGameFileManager.clearLocalDownSize(m_gameId);
								AJGameDownManager.deleteTaskFormDownList(
									AJGameDownManager.m_ajGameDownTaskList, m_gameId);
								AJGameDownManager.deleteAppFormSD(AJGameInfo.this, AJGameDownManager.localPath
										+ "/" + apkFileName);
								
							}
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Starts the requests for one game. Besides the game list, four more requests always start:
	 * game config, app info, honors and honor-rank friends. Their handlers each call
	 * ResponseArrived and build the view when IsResponseArrived reports true.
	 */
	public void DoRequestForGameInfo(int iType, long gameId)
	{
		// Without a cached game list, five requests start here, including the first page of the
		// list, and BeginRequest gets 5. Otherwise the cached list is scanned and BeginRequest
		// gets 4, matching the four requests below.
		if (AJGame.m_aJMyGameModelList == null)
		{
			BeginRequest(5);
			AJGameRequest.RequestGameListByTag(AppleJuice.GetInstance().m_Uin, startNum, reqNum, new IRequestCallBack()
			{
				public void RequestFinished(HashMap<String, Object> retMap)
				{
					HandleGetMyGameList(retMap);
				}
			});
		}
		else
		{
			BeginRequest(4);
			checkGameStatus();
		}
		AJGameRequest.RequestGameInfo(iType, gameId, new IRequestCallBack()
		{
			public void RequestFinished(HashMap<String, Object> retMap)
			{
				HandleGetGameInfo(retMap);
			}
		});
		AJGameRequest.RequestAppInfo(gameId, new IRequestCallBack()
		{
			public void RequestFinished(HashMap<String, Object> retMap)
			{
				HandleGetAppInfo(retMap);
			}
		});
		AJHonorInfo.GetInstance().RequestHonorInfo(gameId, AppleJuice.GetInstance().m_Uin, new IRequestCallBack()
		{
			public void RequestFinished(HashMap<String, Object> retMap)
			{
				HandleHonorInfo(retMap);
			}
		});
		AJFriendRequest.RequestHonorRankFriends(
			AppleJuice.GetInstance().m_Uin, gameId, new IRequestCallBack()
			{
				public void RequestFinished(HashMap<String, Object> retMap)
				{
					// The gameId parameter is captured for HandleGetHRF, so a later onNewIntent
					// cannot change which id this callback was made for.
					HandleGetHRF(retMap, gameId);
				}
			});
	}

	/**
	 * Rebuilds the dot row from scratch: every dot is removed and added again with 5-pixel side
	 * margins. Only the dot whose tag equals currentPos gets the selected drawable.
	 */
	private void showPicIndex(int currentPos)
	{
		m_gameInfo_indexLayout.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 0, 5, 0);
		for (int i = 0; i < mIndexList.size(); i++)
		{
			// Tags are Integers set in initGalleryView and are read back through their string
			// form.
			if (currentPos == Integer.parseInt(mIndexList.get(i).getTag().toString()))
			{
				mIndexList.get(i).setBackgroundResource(
					AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_gameinfo_point_selected"));
			}
			else
			{
				mIndexList.get(i).setBackgroundResource(
					AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_gameinfo_point_unselected"));
			}
			m_gameInfo_indexLayout.addView(mIndexList.get(i), lp);
		}
	}

	/**
	 * Marks the game as installed if the cached game list already contains its id.
	 */
	private void checkGameStatus()
	{
		for (int i = 0; i < AJGame.m_aJMyGameModelList.size(); i++)
		{
			if (m_gameId == AJGame.m_aJMyGameModelList.get(i).getGameId())
			{
				m_isInstall = true;
				break;
			}
		}
	}

	/**
	 * Handles one page of the game list and fetches more until the total is reached.
	 * ResponseArrived is called only on the last page.
	 */
	private void HandleGetMyGameList(HashMap<String, Object> retMap)
	{
		m_myGameList = new TIgamePlusGetTagRes();

		int ret = AJNetworkUtils.ProccessRetMap(retMap, m_myGameList);
		if (ret != 0)
		{
			RequestFailed(ret);
		}
		else
		{
			// Example with a total of 25 and pages of 10: after page one, 0+10<25, so the count
			// and offset become 10. After page two, 10+10<25, so they become 20. Page three
			// returns 5, and 20+5<25 is false, so the response is counted and the last page is
			// scanned.
			if (m_myGameList.iRetGameNum > 0 && reqfinishedNum + m_myGameList.iRetGameNum < m_myGameList.iGameTotal)
			{
				reqfinishedNum = reqfinishedNum + m_myGameList.iRetGameNum;
				startNum += m_myGameList.iRetGameNum;
				initMyGameListData(m_myGameList);
				DoRequestsForMyGame();
			}
			else
			{
				ResponseArrived();
				initMyGameListData(m_myGameList);
			}
		}
	}

	/**
	 * Scans one page for this game's id and sets m_isInstall on a match; it never clears the flag.
	 */
	private void initMyGameListData(TIgamePlusGetTagRes tigamePlusGetMyAppRes)
	{
		if (tigamePlusGetMyAppRes != null)
		{
			int m_myGameCount = tigamePlusGetMyAppRes.astGameInfoArray.length;
			for (int i = 0; i < m_myGameCount; i++)
			{
				if (m_gameId == tigamePlusGetMyAppRes.astGameInfoArray[i].dwGameId)
				{
					m_isInstall = true;
					break;
				}
			}
		}
	}

	/**
	 * Requests the next page at the advanced offset. BeginRequest(1) accounts for this single
	 * extra request.
	 */
	public void DoRequestsForMyGame()
	{
		BeginRequest(1);
		AJGameRequest.RequestGameListByTag(AppleJuice.GetInstance().m_Uin, startNum, reqNum, new IRequestCallBack()
		{
			public void RequestFinished(HashMap<String, Object> retMap)
			{
				HandleGetMyGameList(retMap);
			}
		});
	}

	/**
	 * A present "errorNo" entry means the honor request failed. On success, "honors" holds the
	 * parsed list, and the total and unlocked counts are taken from it.
	 */
	private void HandleHonorInfo(HashMap<String, Object> retMap)
	{
		Integer errorNo = (Integer) retMap.get("errorNo");
		if (errorNo != null)
		{
			RequestFailed(errorNo);
		}
		else
		{
			ResponseArrived();
			AJHonorXmlParser.HonorInfo[] honors = (AJHonorXmlParser.HonorInfo[]) retMap.get("honors");
			if (honors != null)
			{
				numTotalHonors = honors.length;
				for (int i = 0; i < numTotalHonors; i++)
				{
					if (honors[i].m_hasUnlocked == true)
					{
						// numUnlockHonors is only incremented here, never reset before counting.
						numUnlockHonors++;
					}
				}
			}
			// Any handler may be the last to arrive, so each one checks and may build the view.
			if (IsResponseArrived())
			{
				addGameInfoView();
			}
		}

	}

	/**
	 * Stores the number of friends and the user's rank order for the tiles. A failure also puts
	 * the error text on screen.
	 */
	private void HandleGetHRF(HashMap<String, Object> retMap, long GameId)
	{
		stGetHRFRes = new TIgamePlusGetHRFRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetHRFRes);
		if (ret != 0)
		{
			RequestFailed(ret);
			showErrorInfo();
		}
		else
		{
			m_friendsCount = stGetHRFRes.iFriendCnt;
			m_iRankCount = stGetHRFRes.iOrder;
			ResponseArrived();
			if (IsResponseArrived() == true)
			{
				addGameInfoView();
			}
		}
	}

	/**
	 * Only success matters for the display: the parsed config is kept in m_getCfgRes, and a
	 * failure shows the error text.
	 */
	private void HandleGetGameInfo(HashMap<String, Object> retMap)
	{
		m_getCfgRes = new TIgamePlusGetCfgRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, m_getCfgRes);
		if (ret != 0)
		{
			RequestFailed(ret);
			showErrorInfo();
		}
		else
		{
			ResponseArrived();
			if (IsResponseArrived() == true)
			{
				addGameInfoView();
			}
		}
	}

	/**
	 * Supplies everything the download needs. The package name comes from the szScreenDes field
	 * and the APK name from the URL.
	 */
	private void HandleGetAppInfo(HashMap<String, Object> retMap)
	{
		TIgamePlusGetAppInfoRes stGetAppInfoRes = new TIgamePlusGetAppInfoRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetAppInfoRes);
		if (ret != 0)
		{
			RequestFailed(ret);
			// Listeners are attached even on failure so taps still respond. url stays null, so
			// downAction shows its unsupported-resolution toast.
			setListener();
		}
		else
		{
			ResponseArrived();
			url = stGetAppInfoRes.stAppInfo.szAppStore;
			version = stGetAppInfoRes.stAppInfo.szAppVer;
			apkFileName = getDownFileName(url);
			packageName = stGetAppInfoRes.stAppInfo.szScreenDes;
			m_gameName = stGetAppInfoRes.stAppInfo.szAppName;
			m_remark = stGetAppInfoRes.stAppInfo.szRemark;
			m_logoUrl = stGetAppInfoRes.stAppInfo.szLlogourl;
			picUrllink = stGetAppInfoRes.stAppInfo.szPicList;
			if (IsResponseArrived())
			{
				addGameInfoView();
			}
			// The install state can only be checked now that packageName is known.
			setButtonStutas(showInStallState(true));
			setListener();
		}
	}

	/**
	 * Binds every view by resource name through reflectResouce against
	 * AJGlobalInfo.game_R_className instead of using generated R ids. The logo view is handed to
	 * m_ajimage for later loading.
	 */
	private void findViewById()
	{
		m_ajimage = new AJImage(this);
		m_gameNameTextView = (TextView) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gameinfo_gameNameTextView"));
		m_gameNameTextView.setText(m_gameName);
		m_gamePubTradeTextView = (TextView) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gameinfo_compnyTextView"));
		m_gamePubTradeTextView.setText(m_gameCompanyName);
		m_gameIntroductionTextView = (TextView) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gameinfo_Introduction"));

		m_honor_TextView = (TextView) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_mainGameInfo_honorTextView"));
		m_friends_TextView = (TextView) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_mainGameInfo_friendsTextView"));
		m_rank_TextView = (TextView) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_mainGameInfo_rankTextView"));
		m_downButton = (Button) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gameinfo_Button"));
		m_downButton.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_ok_button_selector"));
		ImageView tempImageView = (ImageView) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gameinfo_leftImageIcon"));
		m_ajimage.imageView = tempImageView;
		m_downState_ImageView = (ImageView) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gameinfo_downState"));
		// The initial tag 0 makes a first tap on the toggle try to start or resume a download.
		m_downState_ImageView.setTag(0);
		m_downState_ImageView.setClickable(false);
		m_downCancel_ImageView = (ImageView) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gameinfo_cancelState"));
		m_downCancel_ImageView.setClickable(false);
		rankIcon = (ImageView) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_mainGameInfo_rankIcon"));
		honorIcon = (ImageView) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_mainGameInfo_honorIcon"));
		friendsIcon = (ImageView) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_mainGameInfo_friendsIcon"));
		m_downProgress_TextView = (TextView) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gameinfo_downProgress"));
		aj_downStateBg_relativeLayout = (RelativeLayout) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gameinfo_downStateBg_relativelayout"));
		aj_downStateBg_relativeLayout.setClickable(true);
		aj_downCancelBg_relativeLayout = (RelativeLayout) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gameinfo_cancelStateBg_relativelayout"));
		aj_downCancelBg_relativeLayout.setClickable(true);
		aj_honorLayout = (RelativeLayout) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_mainGameInfo_honorRelayout"));
		aj_honorLayout.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_item_no_bg_middle_normal"));
		aj_rankLayout = (RelativeLayout) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_mainGameInfo_rankRelayout"));
		aj_rankLayout.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_item_bg_right_bottom_normal"));
		aj_friendsLayout = (RelativeLayout) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_mainGameInfo_friendsRelayout"));
		aj_friendsLayout.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_item_bg_left_bottom_normal"));
		aj_gameInfo_downLayout = (RelativeLayout) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gameInfo_downLayout"));
		aj_install_statetTextView = (TextView) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gameinfo_installtext"));
		m_gameInfo_indexLayout = (LinearLayout) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gameinfo_picIndexLayout"));
		m_installButton = (Button) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gameinfo_installButton"));
		m_installButton.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_ok_button_selector"));
		m_progressBar = (ProgressBar) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gameinfo_progressBar"));
		mGallery = (Gallery)this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gameinfo_Introduction_picGallery"));

	}

	/**
	 * Runs once all expected responses are in. It fills the logo, the three tiles and the
	 * introduction text, then builds the gallery.
	 */
	private void addGameInfoView()
	{
		// A cached logo is used when present. Otherwise the URL, id and type 1 are set on
		// m_ajimage and AJImageTools downloads into its image view.
		Bitmap bitmap = AJImageTools.getLocalBitmapImage(m_logoUrl, m_gameId, (byte) 1);
		if (bitmap != null)
		{
			m_ajimage.imageView.setImageBitmap(bitmap);
		}
		else
		{
			m_ajimage.tag = m_logoUrl;
			m_ajimage.id = m_gameId;
			m_ajimage.type = 1;
			AJImageTools m_aJImageTools = new AJImageTools();
			m_aJImageTools.download(m_ajimage);
		}
		// Only a positive friend count makes the friends tile tappable; zero shows dots and hides
		// the icon.
		if (m_friendsCount > 0)
		{
			friendsIcon.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_main_gameitem_friendsicon"));
			aj_friendsLayout.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_item_bg_left_bottom_selector"));
			m_friends_TextView.setText(m_friendsCount + "人");
			m_friends_TextView.setTextColor(0xFF004C92);
			aj_friendsLayout.setOnTouchListener(new OnTouchListener()
			{

				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						m_friends_TextView.setTextColor(0xFFFFFFFF);
						m_friends_TextView.setText(m_friendsCount + "人");
					}
					else
					{
						if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL)
						{
							m_friends_TextView.setTextColor(0xFF004C92);
							m_friends_TextView.setText(m_friendsCount + "人");
						}
					}
					return false;
				}
			});
			aj_friendsLayout.setOnClickListener(new OnClickListener()
			{

				public void onClick(View v)
				{
					friendAction();
				}
			});
		}
		else
		{
			m_friends_TextView.setTypeface(null, Typeface.BOLD);
			m_friends_TextView.setText(". . .");
			friendsIcon.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_main_gameitem_friendsicon"));
			friendsIcon.setVisibility(View.INVISIBLE);
			aj_friendsLayout.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_item_bg_left_bottom_normal"));
			m_friends_TextView.setTextColor(getResources().getColorStateList(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "color", "aj_cell_detail_color_selector")));
		}

		// Zero honors leaves the honor tile inert. Otherwise it shows the unlocked count and opens
		// the honor screen on tap.
		if (numTotalHonors == 0)
		{
			honorIcon.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_main_gameitem_honoricon"));
			honorIcon.setVisibility(View.INVISIBLE);
			aj_honorLayout.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_item_no_bg_middle_normal"));
			m_honor_TextView.setTextColor(getResources().getColorStateList(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "color", "aj_cell_detail_color_selector")));
			m_honor_TextView.setTypeface(null, Typeface.BOLD);
			m_honor_TextView.setText(". . .");
		}
		else
		{
			honorIcon.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_main_gameitem_honoricon"));
			aj_honorLayout.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_item_no_bg_middle_selector"));
			m_honor_TextView.setTextColor(0xFF004C92);
			m_honor_TextView.setText(numUnlockHonors + "点");
			aj_honorLayout.setOnTouchListener(new OnTouchListener()
			{

				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						m_honor_TextView.setTextColor(0xFFFFFFFF);
						m_honor_TextView.setText(numUnlockHonors + "点");
					}
					else
					{
						if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL)
						{
							m_honor_TextView.setTextColor(0xFF004C92);
							m_honor_TextView.setText(numUnlockHonors + "点");
						}
					}
					return false;
				}
			});
			aj_honorLayout.setOnClickListener(new OnClickListener()
			{

				public void onClick(View v)
				{
					honorAction();
				}
			});
		}
		// A positive rank order enables the rank tile; zero or below shows dots instead.
		if (m_iRankCount > 0)
		{
			m_rank_TextView.setTextColor(getResources().getColorStateList(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "color", "aj_text_color_selector")));
			rankIcon.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_main_gameitem_rankicon"));
			aj_rankLayout.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_item_bg_right_bottom_selector"));
			m_rank_TextView.setText(m_iRankCount + "位");
			m_rank_TextView.setTextColor(0xFF004C92);
			aj_rankLayout.setOnTouchListener(new OnTouchListener()
			{

				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						m_rank_TextView.setTextColor(0xFFFFFFFF);
						m_rank_TextView.setText(m_iRankCount + "位");
					}
					else
					{
						if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL)
						{
							m_rank_TextView.setTextColor(0xFF004C92);
							m_rank_TextView.setText(m_iRankCount + "位");
						}
					}
					return false;
				}
			});
			aj_rankLayout.setOnClickListener(new OnClickListener()
			{

				public void onClick(View v)
				{
					rankAction();
				}
			});
		}
		else
		{
			m_rank_TextView.setTypeface(null, Typeface.BOLD);
			m_rank_TextView.setText(". . .");
			rankIcon.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_main_gameitem_rankicon"));
			rankIcon.setVisibility(View.INVISIBLE);
			m_rank_TextView.setTextColor(getResources().getColorStateList(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "color", "aj_cell_detail_color_selector")));
			aj_rankLayout.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_item_bg_right_bottom_normal"));
		}
		m_gameIntroductionTextView.setText(m_remark);
		initGalleryView();
	}

	// 初始化画廊中的视图
	private void initGalleryView()
	{
		// Example: for "a@b|c|d", split('|') gives three groups, so with screen type 0 the gallery
		// gets pictures a and b. A string with no '|', or one that starts with '|', hides the
		// gallery and dot row.
		if (picUrllink != null && picUrllink.indexOf("|") > 0)
		{
			mGalleryLinkUrl = picUrllink.split("\\|");
			// Any group count other than three leaves the gallery untouched: it stays visible
			// without an adapter.
			if (mGalleryLinkUrl != null && mGalleryLinkUrl.length == 3)
			{
				int screenType = getScreenType();
				// getScreenType returns 0 to 2, which indexes the three groups.
				String[] urlset = mGalleryLinkUrl[screenType].split("@");
				mImageViewSet = new AJImageView[urlset.length];
				mIndexList.clear();
				for (int i = 0; i < mImageViewSet.length; i++)
				{
					mImageViewSet[i] = new AJImageView(
						this,
						AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_blogpreview_imagebg"),
						true);
					mImageViewSet[i].LoadNormalPicWithURL(urlset[i], -1);
					ImageView imageView = new ImageView(this);
					imageView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_gameinfo_point_unselected"));
					imageView.setTag(i);
					mIndexList.add(imageView);

				}
				mGalleryAdapter = new ImageAdapter(this, mImageViewSet);

				mGallery.setAdapter(mGalleryAdapter);
				mGallery.setCallbackDuringFling(false);
			}

		}
		else
		{
			mGallery.setVisibility(View.GONE);
			m_gameInfo_indexLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Serves the prebuilt picture views to the Gallery, one per URL, ignoring convertView.
	 */
	private class ImageAdapter extends BaseAdapter
	{

		private Context context;

		private AJImageView[] mImageViewSet;

		public ImageAdapter(Context _context, AJImageView[] _mImageViewSet)
		{
			this.context = _context;
			this.mImageViewSet = _mImageViewSet;
		}

		public int getCount()
		{
			return mImageViewSet.length;
		}

		public Object getItem(int position)
		{
			// Items carry no data; the Gallery only needs views and ids.
			return null;
		}

		// 同时刷新图片位置指示点
		public long getItemId(int position)
		{
			// The selected-dot refresh is tied to id lookups, so the dot row follows the position
			// the Gallery asks about. The id returned is always 0.
			showPicIndex(position);
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			return mImageViewSet[position];
		}
	}

	private void rankAction()
	{
		Bundle bundle = new Bundle();
		// The rank screen receives the name under "appName", while the honor and friend screens
		// below use "gameName".
		bundle.putLong("appID", m_gameId);
		bundle.putString("appName", m_gameName);
		PushActivity(AJRankActivity.class, bundle);
	}

	private void honorAction()
	{
		Bundle bundle = new Bundle();
		bundle.putLong("appID", m_gameId);
		bundle.putString("gameName", m_gameName);
		PushActivity(AJHonorActivity.class, bundle);
	}

	private void friendAction()
	{
		Bundle bundle = new Bundle();
		bundle.putLong("appID", m_gameId);
		bundle.putString("gameName", m_gameName);
		PushActivity(AJGameFriendActivity.class, bundle);
	}

	/**
	 * Extras missing from the intent leave the defaults: id 0 and empty name strings. Missing keys
	 * in a present bundle read as null.
	 */
	private void getData()
	{
		Bundle b = getIntent().getExtras();

		if (b != null)
		{
			m_gameId = b.getLong("gameId");
			m_gameState = b.getString("installState");
			m_gameName = b.getString("gameName");
			m_gameCompanyName = b.getString("gameCompanyName");
		}
	}

	/**
	 * Chooses one of the button layouts. For a game that is not installed, the file manager's
	 * per-game state (-1, 0, 1 or 2) picks between the download button, paused, downloading and
	 * install-ready. A null state leaves the views unchanged.
	 */
	private void setButtonStutas(String state)
	{
		if (state == null)
		{
			return;
		}
		if (state.equals("unStalled"))
		{
			// Without an SD card the file manager is never queried and the plain download button
			// is shown.
			if(!AJGlobalInfo.hasSDCard)//如果sd卡不存在
			{
				beginDowningState();
			}else if (AJGameDownManager.m_ajGameFileManager.getGameState(m_gameId) == -1)
			{
				beginDowningState();

			}
			else
				if (AJGameDownManager.m_ajGameFileManager.getGameState(m_gameId) == 0)
				{
					// In state 0 the paused layout appears only when the shared task list is
					// non-empty and the transfer can be continued. An empty list never enters the
					// loop and falls back to the download button.
					if (AJGameDownManager.m_ajGameDownTaskList != null)
					{
						boolean temp = false;

						for (int i = 0; i < AJGameDownManager.m_ajGameDownTaskList.size(); i++)
						{
							if (AJGameDownManager.m_ajGameFileManager.canContinued(m_gameId))
							{
								ajDownTask = AJGameDownManager.getTaskFormDownList(
									AJGameDownManager.m_ajGameDownTaskList, m_gameId);
								showDownPauseState();
								// The percentage is downloaded size × 100 / file size in integer
								// arithmetic. For example, 3,000,000 of 12,000,000 bytes gives 25.
								m_downProgress_TextView.setText("暂停下载 "
										+ (AJGameDownManager.m_ajGameFileManager.getDownSize(m_gameId)
												* 100 / (AJGameDownManager.m_ajGameFileManager.getFileSize(m_gameId)))
										+ "%");
								m_progressBar.setProgress(AJGameDownManager.m_ajGameFileManager.getDownSize(m_gameId)
										* 100 / AJGameDownManager.m_ajGameFileManager.getFileSize(m_gameId));
								temp = true;
								break;
							}
						}

						if (!temp)
						{
							beginDowningState();
						}

					}
					else
					{
						beginDowningState();
					}

				}
				else
					if (AJGameDownManager.m_ajGameFileManager.getGameState(m_gameId) == 1)
					{
						// In state 1 the downloading layout is shown only if the first task in the
						// list with this id is also reported active by getAppDownState. The loop
						// stops at the first matching id either way.
						if (AJGameDownManager.m_ajGameDownTaskList != null)
						{
							boolean temp = false;
							for (int i = 0; i < AJGameDownManager.m_ajGameDownTaskList.size(); i++)
							{
								if (AJGameDownManager.m_ajGameDownTaskList.get(i).gameId == m_gameId)
								{
									if (AJGameFileManager.getAppDownState(m_gameId))
									{
										ajDownTask = AJGameDownManager.getTaskFormDownList(
											AJGameDownManager.m_ajGameDownTaskList, m_gameId);
										showDowningState();
										temp = true;
									}
									break;
								}
							}

							if (!temp)
							{
								beginDowningState();
							}
						}
						else
						{
							beginDowningState();
						}

					}
					else
						if (AJGameDownManager.m_ajGameFileManager.getGameState(m_gameId) == 2 && url != null)
						{
							// In state 2, with a URL known, the saved APK's size on the SD card
							// decides: -1 goes back to the download button, anything else shows
							// the install button.
							int tempApkLenth = AJGameDownManager.m_ajGameFileManager.getApkSizeInSD(AJGameDownManager.localPath
									+ "/" + AJGameFileManager.getDownFileName(m_gameId));
							if (tempApkLenth == -1)
							{
								beginDowningState();
							}
							else
							{
								showDownFinishedState();
							}
						}
		}
		else
			if (state.equals("installed"))
			{
				// An installed game hides every download control and only shows the installed
				// label.
				showHasInstalledState();
			}
	}

	/**
	 * Resets to the idle layout. The download button appears only when canShowDownButton accepts
	 * the URL; all progress, pause, cancel and install views are hidden.
	 */
	private void beginDowningState()
	{
		if(canShowDownButton()){
			showView(m_downButton);
		}else{
			hideView(m_downButton);
		}
		m_downButton.setTextColor(Color.WHITE);
		hideView(aj_gameInfo_downLayout);
		hideView(aj_install_statetTextView);
		hideView(m_installButton);
		hideView(aj_downStateBg_relativeLayout);
		hideView(aj_downCancelBg_relativeLayout);
		hideView(m_downState_ImageView);
		hideView(m_downCancel_ImageView);
		hideView(m_downProgress_TextView);
		hideView(m_progressBar);
	}

	// 下载中
	private void showDowningState()
	{
		// Downloading layout: the pause icon with tag 1, progress text reset to the connecting
		// message until the first progress broadcast arrives.
		hideView(m_downButton);
		hideView(m_installButton);
		showView(aj_downStateBg_relativeLayout);
		showView(aj_downCancelBg_relativeLayout);
		showView(m_downState_ImageView);
		showView(m_downCancel_ImageView);
		showView(m_downProgress_TextView);
		showView(m_progressBar);
		aj_install_statetTextView.setVisibility(View.VISIBLE);
		aj_install_statetTextView.setText("下载中");
		aj_gameInfo_downLayout.setVisibility(View.VISIBLE);
		m_downProgress_TextView.setText("连接中...");
		m_downState_ImageView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_down_pause"));
		m_downState_ImageView.setTag(1);
	}

	private void showDownPauseState()
	{
		hideView(m_downButton);
		hideView(m_installButton);
		aj_gameInfo_downLayout.setVisibility(View.VISIBLE);
		aj_install_statetTextView.setVisibility(View.VISIBLE);
		aj_install_statetTextView.setText("暂停中");
		showView(aj_downStateBg_relativeLayout);
		showView(aj_downCancelBg_relativeLayout);
		showView(m_downState_ImageView);
		showView(m_downCancel_ImageView);
		showView(m_downProgress_TextView);
		showView(m_progressBar);
		m_downState_ImageView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_down_start"));
		// Tag 0 makes the next tap on the toggle resume the download.
		m_downState_ImageView.setTag(0);
	}

	/**
	 * Install-ready layout: only the install button stays visible, and the toggle tag is reset to
	 * 0.
	 */
	private void showDownFinishedState()
	{
		showView(m_installButton);
		m_installButton.setTextColor(Color.WHITE);
		aj_install_statetTextView.setVisibility(View.GONE);
		aj_gameInfo_downLayout.setVisibility(View.GONE);
		hideView(m_downButton);
		hideView(aj_downStateBg_relativeLayout);
		hideView(aj_downCancelBg_relativeLayout);
		hideView(m_downState_ImageView);
		hideView(m_downCancel_ImageView);
		hideView(aj_downStateBg_relativeLayout);
		hideView(aj_downCancelBg_relativeLayout);
		hideView(m_downProgress_TextView);
		hideView(m_progressBar);
		m_downState_ImageView.setTag(0);

	}

	private void showHasInstalledState()
	{
		hideView(m_installButton);
		hideView(m_downButton);
		hideView(aj_downStateBg_relativeLayout);
		hideView(aj_downCancelBg_relativeLayout);
		hideView(m_downState_ImageView);
		hideView(m_downCancel_ImageView);
		hideView(m_downProgress_TextView);
		hideView(m_progressBar);
		aj_install_statetTextView.setVisibility(View.VISIBLE);
		aj_install_statetTextView.setText("已安装");

	}

	private void hideView(View view)
	{
		if (view != null)
		{
			// GONE rather than INVISIBLE, so hidden controls give up their layout space.
			view.setVisibility(View.GONE);
		}
	}

	private void showView(View view)
	{
		if (view != null)
		{
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点击下载
	 */
	private void downAction()
	{
		// Without an SD card nothing is started, because the APK has nowhere to be saved.
		if(!AJGlobalInfo.hasSDCard){
			AJTools.makeText(this, "请检查SD卡是否正常", Toast.LENGTH_SHORT).show();
			return;
		}
		// A blank URL leads to the unsupported-resolution toast.
		if (url != null && !url.trim().equals(""))
		{
			// State 1 in the file manager blocks a second download of the same game. A null
			// manager or a failed lookup also counts as blocked.
			if (!checkGameCanDownLoad(AJGameDownManager.m_ajGameFileManager, m_gameId))
			{
				AJTools.makeText(this, "该游戏正在下载，请检查", Toast.LENGTH_SHORT).show();
				beginDowningState();
			}
			else
				if (!getDownInfoFinish())
				{
					AJTools.makeText(this, "获取下载信息失败", Toast.LENGTH_SHORT).show();
					beginDowningState();
				}
				else
				{
					showDowningState();
					// Only this path passes the URL through AJTools.resetLink; the restarts in
					// FinishReceiver and the toggle handler pass url as received.
					ajDownTask = new AJGameDownTask(this, m_gameId, AJGameDownManager.m_ajGameFileManager, AJTools.resetLink(
						this, url), apkFileName, m_gameName, packageName, version);
					ajDownTask.execute("0");
					AJGameDownManager.m_ajGameDownTaskList.add(ajDownTask);
					// The bar starts from zero, since the task is started with "0".
					m_progressBar.setProgress(0);
				}
		}
		else
		{
			AJTools.makeText(this, "此游戏暂不支持该手机分辨率", Toast.LENGTH_SHORT).show();
			beginDowningState();
		}
	}

	// 显示网络错误
	private void showErrorInfo()
	{
		// Overwrites the name and introduction with failure text once. The flag stays set until
		// the next onResume.
		if (!errorInfoFlag)
		{
			errorInfoFlag = true;
			m_gameIntroductionTextView.setText("获取游戏介绍失败");
			m_gameNameTextView.setText("获取游戏数据失败");
		}
	}

	/**
	 * Called by FinishReceiver when a download ends without needing cleanup or a restart.
	 */
	public void finished()
	{
		showDownFinishedState();
	}

	private boolean getDownInfoFinish()
	{
		// All three values come from the app-info response, so this stays false until
		// HandleGetAppInfo succeeds.
		return packageName != null && url != null && version != null;
	}

	/**
	 * The name depends only on whether a URL exists. For example, game id 1024 with any non-empty
	 * URL gives "1024.apk", and an empty or null URL gives "".
	 */
	private String getDownFileName(String url)
	{
		String fileName;
		if (url != null && !url.equals(""))
		{
			fileName = m_gameId + ".apk";
		}
		else
		{
			fileName = "";
		}
		return fileName;
	}

	/**
	 * Deletes the file only if it exists. The result of delete is not checked, and any exception
	 * is printed and ignored.
	 */
	private void deleFileFormSDCord(String path)
	{
		try
		{
			File f = new File(path);
			if (f.exists())
			{
				AJLog.d("AJGameInfo", "delete  SD");
				f.delete();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * True when any task in the list carries this game id; a null list gives false.
	 */
	public boolean checkGameDowningInOwnApp(ArrayList<AJGameDownTask> list, long gameId)
	{
		boolean flag = false;
		if (list != null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				if (list.get(i).gameId == gameId)
				{
					flag = true;
					break;
				}
			}
			return flag;
		}

		return flag;

	}

	/**
	 * Removes only the first task with this id. The loop stops right after the removal, so
	 * shifting indexes never matter.
	 */
	private void deleteTaskFormDownList(ArrayList<AJGameDownTask> list, long gameId)
	{
		if (list != null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				if (list.get(i).gameId == gameId)
				{
					list.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Allows a download unless the file manager reports state 1. A null manager or an exception
	 * during the lookup both return false.
	 */
	public boolean checkGameCanDownLoad(AJGameFileManager ajGameFileManager, long gameId)
	{
		boolean canDown = false;
		if (ajGameFileManager == null)
		{
			return canDown;
		}
		try
		{
			int state = ajGameFileManager.getGameState(gameId);
			if (state != 1)
				canDown = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			canDown = false;
		}

		return canDown;
	}
	/**
	 * 获取屏幕类型
	 * 
	 * @return 0：代表大屏幕<br>
	 *         1：代表中型屏幕<br>
	 *         2：代表小屏幕
	 */
	private int getScreenType()
	{
		// Widths of 480 or more give 0, widths from 241 to 320 give 1, and every other width,
		// including 400 or 200, keeps the default of 2.
		int screenType = 2;
		long width = AJTools.GetScreenWidth(this);
		if (width >= 480L)
		{
			screenType = 0;
		}
		else
			if (width > 240L && width <= 320L)
			{
				screenType = 1;
			}

		return screenType;
	}
	/*
	 * 判断是否能显示下载按钮
	 */
	private boolean canShowDownButton(){
		boolean isCanShowDownBtn = false;
		if(url != null && !url.trim().equals("")&& !url.trim().equals("http://")){
			isCanShowDownBtn = true;
		}
		return isCanShowDownBtn;
	}
}
