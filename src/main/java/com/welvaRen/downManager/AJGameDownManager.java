/*
 * Shows the games recorded in the local download table as a list, and lets the user pause,
 * continue, re-download, install, uninstall or delete each one. init opens the database through
 * the shared AJGameFileManager and loads one parallel list per column, where index i in every list
 * is the same game. MyAdapter binds each row, records that row's views in position-indexed lists
 * and wires its buttons in setActionForStatus. Download work runs in AJGameDownTask objects kept
 * in a static list and looked up by game id. Two broadcast receivers push progress and completion
 * back into the recorded views, and onResume checks any install or uninstall the user just
 * launched.
 */
package com.welvaRen.downManager;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetAppInfoRes;
import com.welvaRen.network.requests.AJGameRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AJGameDownManager extends AJActivity {

	/**
	 * Static, so it is created once in openBaseData and reused by later instances of this screen
	 * and by the download tasks it is handed to.
	 */
	public static AJGameFileManager m_ajGameFileManager;
	/**
	 * Every install, delete and existence check builds its path as localPath + "/" + the APK name
	 * from m_gameApkName.
	 */
	public static String localPath = AJImageTools.getSDPath()
			+ "/appleJuice/downLoad";
	private ListView m_list;
	/**
	 * One map per row, keyed by the item layout's view id names; getView reads the icon, name and
	 * initial state text from it.
	 */
	private List<Map<String, Object>> m_gameAppList;

	/**
	 * Detached TextViews that only hold each row's percent string; ListenerReceiver writes it and
	 * the paused-state label in setActionForStatus reads it back.
	 */
	private ArrayList<TextView> m_downValue;
	/**
	 * The view lists below are indexed by list position and filled by putViewAt from getView, so
	 * slots for rows never bound stay null or absent.
	 */
	private ArrayList<Button> m_updateButtonList;
	private ArrayList<Button> m_deleButtonList;
	private ArrayList<Button> m_middleButtonContinueSet;
	private ArrayList<Button> m_middleButtonUnstall;
	private ArrayList<Button> m_middleButtonPauseSet;
	private ArrayList<Button> m_middleButtonInstallSet;
	private ArrayList<TextView> m_gameStateTextview;
	/**
	 * Parallel per-game columns loaded by getDataFormDB; deleteResource removes the same index
	 * from each so they stay aligned.
	 */
	private ArrayList<Long> m_gameId;
	private ArrayList<String> m_gameApkName;
	private ArrayList<Integer> m_gameState;
	private ArrayList<String> m_gameVersion;
	private ArrayList<String> m_url;
	private ArrayList<String> m_packageName;
	private ArrayList<String> m_gameName;

	private Bitmap[] m_iconBitmap;
	/**
	 * Filled by HandleGetAppInfo in the same order as m_gameId, with an empty string for a game
	 * whose lookup failed.
	 */
	private ArrayList<String> m_lastUrl;
	private ArrayList<String> m_lastestGameVersion;
	/**
	 * updateCount is the number of games; startUpdateCount is the index of the next game to query
	 * during checkUpDate.
	 */
	private int updateCount;
	private int startUpdateCount;
	private MyAdapter myAdapter;
	ListenerReceiver downExitre;
	FinishReceiver downFinishExitre;
	/**
	 * Static so tasks started from one instance of the screen can still be found, paused or
	 * cancelled by game id from another.
	 */
	public static ArrayList<AJGameDownTask> m_ajGameDownTaskList;
	/**
	 * -1 means nothing is pending; an install or uninstall listener stores the row here and
	 * onResume consumes it.
	 */
	private int installActionPosition = -1;
    private int unstallActionPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are resolved by name through reflectResouce on the class named in
		// AJGlobalInfo.game_R_className.
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
				"layout", "aj_gamemanager"));

		m_list = (ListView) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_gameManagerList"));
		SetTitle("游戏管理");
		// Must run after m_list is assigned, because init attaches the adapter to it.
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// FinishReceiver restarts a download after a network interruption only while this tag is
		// 1.
		AJGameFileManager.downActivityTag = 1;
		// The system install and uninstall screens return here, so the row recorded before leaving
		// is re-checked now.
		checkInstallStatus();
		checkUnstallStatus();
	}

	@Override
	public void DoRequests() {

	}

	private void checkInstallStatus() {
		// Compares the result of isInstalledApp against the string "installed"; the position is
		// cleared whether or not the install happened, so a cancelled install leaves the row as it
		// was.
		if (installActionPosition != -1) {
			if (AJTools.isInstalledApp(AJGameDownManager.this,
					m_packageName.get(installActionPosition), true).equals(
					"installed")) {
				m_middleButtonInstallSet.get(installActionPosition)
						.setVisibility(View.GONE);
				m_middleButtonUnstall.get(installActionPosition)
						.setVisibility(View.VISIBLE);
				m_gameStateTextview.get(installActionPosition).setTextColor(
						0xff6d7463);
				m_gameStateTextview.get(installActionPosition).setText(
						"安装完毕");
				AJTools.makeText(AJGameDownManager.this, "安装成功",
						Toast.LENGTH_SHORT).show();
				// A rebind goes through setActionForStatus, whose completed state queries the
				// installed status itself, so the redrawn row agrees with the buttons set here.
				myAdapter.notifyDataSetInvalidated();
			}
			installActionPosition = -1;
		}
	}
	
	private void checkUnstallStatus() {
        // Mirror of checkInstallStatus: if the package is no longer installed the row returns to
        // the downloaded-but-not-installed look with the install button shown.
        if (unstallActionPosition != -1) {
            if (!AJTools.isInstalledApp(AJGameDownManager.this,
                    m_packageName.get(unstallActionPosition), true).equals(
                    "installed")) {
                m_middleButtonUnstall.get(unstallActionPosition)
                        .setVisibility(View.GONE);
                m_middleButtonInstallSet.get(unstallActionPosition)
                        .setVisibility(View.VISIBLE);
                m_gameStateTextview.get(unstallActionPosition).setTextColor(
                        0xff6d7463);
                m_gameStateTextview.get(unstallActionPosition).setText(
                        "下载完毕");
                AJTools.makeText(AJGameDownManager.this, "卸载完毕",
                        Toast.LENGTH_SHORT).show();
                myAdapter.notifyDataSetInvalidated();
            }
            unstallActionPosition = -1;
        }
	}
	
	public void downRegListener() {
		// Receives progress broadcasts with the "progressUpdate" action; the receiver is kept in a
		// field so onDestroy can unregister it.
		downExitre = new ListenerReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("progressUpdate");
		registerReceiver(downExitre, intentfilter);
	}

	public void finishListener() {
		// Receives completion and error broadcasts with the "downFinish" action.
		downFinishExitre = new FinishReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("downFinish");
		registerReceiver(downFinishExitre, intentfilter);
	}

	private void init() {
		// Without an SD card nothing is loaded, no adapter is set and no receiver is registered;
		// onDestroy's null checks cover that case.
		if (AJGlobalInfo.hasSDCard) {
			openBaseData();
			// An existing task list is kept so downloads started earlier remain reachable by game
			// id.
			if (m_ajGameDownTaskList == null) {
				m_ajGameDownTaskList = new ArrayList<AJGameDownTask>();
			}
			m_gameAppList = new ArrayList<Map<String, Object>>();
			getDataFormDB();
			if (m_gameId != null) {
				// Zero games makes checkUpDate do nothing.
				updateCount = m_gameId.size();
			}

			myAdapter = new MyAdapter(AJGameDownManager.this, m_gameAppList);
			m_list.setAdapter(myAdapter);
			m_list.setFocusable(false);

			// Receivers are registered only after the lists they read have been loaded.
			downRegListener();
			finishListener();
		} else {
			AJTools.makeText(AJGameDownManager.this, "请检查SD卡是否正常", 0).show();
		}
	}

	private void openBaseData() {
		try {
			if (m_ajGameFileManager == null) {
				m_ajGameFileManager = new AJGameFileManager(
						AJGameDownManager.this);
			}
			// The database is reopened and the table created when the handle is missing or the
			// database file no longer exists; any exception is printed and swallowed, so
			// getDataFormDB runs against whatever state the manager was left in.
			if (m_ajGameFileManager.aJAppleJuiceDatabase == null
					|| (!AJGameFileManager.isDBexists())) {
				m_ajGameFileManager.openDB();
				m_ajGameFileManager.CreateDownLoadTable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null checks are needed because init registers nothing when there is no SD card.
		if (downExitre != null)
			unregisterReceiver(downExitre);
		if (downFinishExitre != null)
			unregisterReceiver(downFinishExitre);
	}

	public void checkUpDate() {

		// Requests run one at a time: this sends the first, and each response in HandleGetAppInfo
		// sends the next until all games are covered.
		if (updateCount != 0) {
			startUpdateCount = 0;
			// Fresh lists are started so that, once every response has arrived, their size equals
			// m_gameVersion's, which addUpdateButton requires.
			m_lastestGameVersion = new ArrayList<String>();
			m_lastUrl = new ArrayList<String>();
			BeginRequest(1);
			requestUpDate(m_gameId.get(startUpdateCount));
		}

	}

	private void requestUpDate(long gameId) {
		AJGameRequest.RequestAppInfo(gameId, new IRequestCallBack() {

			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleGetAppInfo(retMap);
			}
		});
	}

	private void HandleGetAppInfo(HashMap<String, Object> retMap) {
		TIgamePlusGetAppInfoRes stGetAppInfoRes = new TIgamePlusGetAppInfoRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetAppInfoRes);
		// Incremented before branching so both success and failure advance to the next game.
		// Example with three games: counts become 1, 2, 3, and at 3 the adapter is rebuilt.
		startUpdateCount++;

		if (ret != 0) {
			// 检查更新失败
			RequestFailed(ret);
			// Empty placeholders keep the result lists index-aligned with m_gameId when a lookup
			// fails.
			m_lastestGameVersion.add("");
			m_lastUrl.add("");
			if (startUpdateCount < updateCount) {
				requestUpDate(m_gameId.get(startUpdateCount));
			} else {
				// A new adapter forces every row to rebind, so addUpdateButton now sees complete
				// version lists.
				myAdapter = new MyAdapter(AJGameDownManager.this, m_gameAppList);
				m_list.setAdapter(myAdapter);
				m_list.setFocusable(false);
			}
		} else {
			// 检查更新成功
			m_lastestGameVersion.add(stGetAppInfoRes.stAppInfo.szAppVer);
			m_lastUrl.add(stGetAppInfoRes.stAppInfo.szAppStore);
			if (startUpdateCount < updateCount) {
				requestUpDate(m_gameId.get(startUpdateCount));
			} else {
				ResponseArrived();
				myAdapter = new MyAdapter(AJGameDownManager.this, m_gameAppList);
				m_list.setAdapter(myAdapter);
				m_list.setFocusable(false);
			}
		}
	}

	private void getDataFormDB() {
		// Each column is read as a separate list, so rows line up only because the file manager
		// returns every column in the same row order.
		m_gameName = m_ajGameFileManager.getGameStringSet("GAMENAME");
		m_gameState = m_ajGameFileManager.getGameIntSet("STATE");
		m_gameId = m_ajGameFileManager.getGameLongSet("GAMEID");
		m_gameVersion = m_ajGameFileManager.getGameStringSet("VERSION");
		ArrayList<Integer> templeFileLenth = m_ajGameFileManager
				.getGameIntSet("FILESIZE");
		ArrayList<Integer> templeDownFileLenth = m_ajGameFileManager
				.getGameIntSet("DOWNSIZE");
		m_gameApkName = m_ajGameFileManager.getGameStringSet("APKNAME");
		m_packageName = m_ajGameFileManager.getGameStringSet("PACKAGENAME");
		m_url = m_ajGameFileManager.getGameStringSet("URL");

		m_downValue = new ArrayList<TextView>();
		m_updateButtonList = new ArrayList<Button>();
		m_deleButtonList = new ArrayList<Button>();
		m_middleButtonContinueSet = new ArrayList<Button>();
		m_middleButtonUnstall = new ArrayList<Button>();
		m_middleButtonPauseSet = new ArrayList<Button>();
		m_middleButtonInstallSet = new ArrayList<Button>();
		m_gameStateTextview = new ArrayList<TextView>();

		// Sized by the game name count while the loop below runs over the file size count.
		m_iconBitmap = new Bitmap[m_gameName.size()];

		for (int i = 0; i < templeFileLenth.size(); i++) {
			TextView text = new TextView(AJGameDownManager.this);

			// A zero total size shows "0%"; a nonzero total with nothing downloaded shows "...";
			// otherwise the percent is computed in float, so 512 of 2048 bytes gives 100.0F * 512
			// / 2048 = 25.0, shown as "25%", and large byte counts cannot overflow int.
			if (templeFileLenth.get(i) != 0) {
				if (templeDownFileLenth.get(i) == 0)
					text.setText("...");
				else
					text.setText(((int) (100.0F * templeDownFileLenth.get(i) / templeFileLenth
							.get(i))) + "%");
			} else {
				text.setText("0%");
			}
			m_downValue.add(text);

			// The icon is read from the SD card by game id, and the map stores null when that
			// returns null, which getView tolerates.
			m_iconBitmap[i] = AJImageTools.loadDataInSDCard(
					m_gameId.get(i), 1);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("aj_gameManagerItem_gameIcon", m_iconBitmap[i]);
			map.put("aj_gameManagerItem_gameName", m_gameName.get(i));
			// Only the initial text goes into the map; live progress later goes straight to the
			// recorded TextViews.
			map.put("aj_gameManagerItem_gameStateTextViewValue",
					text.getText().toString());
			m_gameAppList.add(map);
		}
	}

	private void addUpdateButton(int postion, Button updateButton,
			ArrayList<Button> m_updateButtonList) {
		// Acts only after checkUpDate has collected a result for every game; before then, or with
		// no check, the update button keeps its layout visibility.
		if (m_gameVersion != null && m_lastestGameVersion != null
				&& m_gameVersion.size() == m_lastestGameVersion.size()) {
			// Any difference between the stored version and the fetched version shows the button
			// and records it for this position.
			if (!m_gameVersion.get(postion).equals(
					m_lastestGameVersion.get(postion))) {
				updateButton.setVisibility(View.VISIBLE);
				putViewAt(m_updateButtonList, postion, updateButton);
			}
		}
	}

	private <T> void putViewAt(ArrayList<T> list, int position, T view) {
		// ListView recycles row views, so a view already recorded for another position is unset
		// there first; this keeps one view in one slot.
		int old = list.indexOf(view);
		if (old != -1)
			list.set(old, null);
		// Pads with nulls up to the position; for a list of size 2 and position 4 it adds three
		// nulls, then sets index 4.
		while (list.size() <= position)
			list.add(null);
		list.set(position, view);
	}

	private void setActionForStatus(final Button continueButton,
			final Button pauseButton, final Button deleButton,
			final Button updateButton, final Button installButton,
			final Button unstallButton, final TextView textview,
			final int state, final int position) {

		// State 0 shows continue and a paused label with the last percent, state 1 shows pause and
		// a connecting label, and state 2 is a finished download shown as installed or not; other
		// values leave the row untouched.
		switch (state) {
		case 0:
			continueButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
			unstallButton.setVisibility(View.GONE);
			// This reads the state view through m_gameStateTextview, which getView fills for this
			// position just before calling here.
			m_gameStateTextview.get(position).setTextColor(0xff004c92);
			m_gameStateTextview.get(position).setText(
					"暂停下载" + m_downValue.get(position).getText().toString());

			// Every button listener follows one pattern: press recolours the text, release or
			// cancel restores it, and only a release does the work. Returning false leaves the
			// event to the button's own handling.
			continueButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						continueButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						continueButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
						if (event.getAction() == MotionEvent.ACTION_UP) {
							continueButton.setVisibility(View.GONE);
							pauseButton.setVisibility(View.VISIBLE);

							AJGameDownTask ajGameDownTask = getTaskFormDownList(
									m_ajGameDownTaskList, m_gameId
											.get(position));

							// Reuses the existing task when the file manager says it can resume;
							// otherwise a new task is started with "0" and added to the shared
							// list so later pause and delete actions can find it.
							if (ajGameDownTask != null
									&& m_ajGameFileManager.canContinued(m_gameId
											.get(position)))
								ajGameDownTask.continued();
							else {
								AJGameDownTask ajDownTask = new AJGameDownTask(
										AJGameDownManager.this, m_gameId
												.get(position),
										m_ajGameFileManager, m_url
												.get(position), m_gameApkName
												.get(position), m_gameName
												.get(position), m_packageName
												.get(position), m_gameVersion
												.get(position));
								ajDownTask.execute("0");
								m_ajGameDownTaskList.add(ajDownTask);
							}
						}
					}
					return false;
				}
			});

			pauseButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						pauseButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						pauseButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
						if (event.getAction() == MotionEvent.ACTION_UP) {

							AJGameDownTask ajGameDownTask = getTaskFormDownList(
									m_ajGameDownTaskList, m_gameId
											.get(position));

							if (ajGameDownTask != null) {
								// Pausing needs both a known task and a true download state from
								// the file manager; otherwise a toast says the download cannot be
								// paused.
								if (AJGameFileManager.getAppDownState(m_gameId.get(position))) {
									pauseButton.setVisibility(View.GONE);
									continueButton.setVisibility(View.VISIBLE);
									ajGameDownTask.pause();
								} else {
									AJTools.makeText(AJGameDownManager.this,
											"对不起，您不能暂停下载",Toast.LENGTH_SHORT).show();
								}
							} else {
								AJTools.makeText(AJGameDownManager.this,
										"对不起，您不能暂停下载",Toast.LENGTH_SHORT).show();
							}

						}
					}
					return false;
				}
			});

			installButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						installButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						installButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// A missing APK deletes the row's record, downloaded size, task and
							// list entry and returns true to consume the event; the row cannot be
							// installed from here again.
							if (!AJTools.checkApkIsExist(AJGameDownManager.this, 
									localPath + "/"
									+ m_gameApkName.get(position))) {
								AJTools.makeText(AJGameDownManager.this, "安装文件不存在",
										Toast.LENGTH_SHORT).show();
								m_ajGameFileManager.deleteLoadData(
										m_gameId.get(position));
								m_ajGameFileManager.clearLocalDownSize(
										m_gameId.get(position));
								deleteTaskFormDownList(
										m_ajGameDownTaskList,
										m_gameId.get(position));
								deleteResource(position);
								m_gameAppList.remove(position);
								myAdapter.notifyDataSetChanged();
								return true;
							}
							AJTools.installApp(AJGameDownManager.this, localPath + "/"
									+ m_gameApkName.get(position));
							// Remembered so onResume can confirm the install after the system
							// installer returns.
							installActionPosition = position;
						}
					}
					return false;
				}
			});

			unstallButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						unstallButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						unstallButton.setTextColor(0xff425128);
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// A null package name cannot be passed to the uninstaller, so a toast
							// is shown instead.
							if (m_packageName.get(position) != null) {
								AJTools.unstallApp(AJGameDownManager.this, m_packageName.get(position));
								unstallActionPosition = position;
							} else {
								AJTools.makeText(AJGameDownManager.this, "卸载失败，找不到该游戏包名",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
					return false;
				}
			});

			// updateButton was made visible by addUpdateButton earlier in the same getView call;
			// when it is, the row offers only delete and update.
			if (updateButton.getVisibility() == View.VISIBLE) {
				continueButton.setVisibility(View.GONE);
				pauseButton.setVisibility(View.INVISIBLE);
				unstallButton.setVisibility(View.GONE);
				deleButton.setVisibility(View.VISIBLE);

				updateButton.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {

						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							updateButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							updateButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
							if (event.getAction() == MotionEvent.ACTION_UP) {
								updateButton.setVisibility(View.GONE);
								pauseButton.setVisibility(View.VISIBLE);

								// Update discards the old download first: the database record and
								// downloaded size are cleared, any running task is cancelled and
								// removed, and a fresh task downloads from the stored URL.
								m_ajGameFileManager
										.deleteDataFromDB(m_gameId
												.get(position));
								m_ajGameFileManager
										.clearLocalDownSize(m_gameId
												.get(position));

								AJGameDownTask ajGameDownTask = getTaskFormDownList(
										m_ajGameDownTaskList,
										m_gameId.get(position));

								if (ajGameDownTask != null)
									ajGameDownTask.cancel(false);
								deleteTaskFormDownList(
										m_ajGameDownTaskList,
										m_gameId.get(position));
								AJGameDownTask ajDownTask = new AJGameDownTask(
										AJGameDownManager.this,
										m_gameId.get(position),
										m_ajGameFileManager, m_url
												.get(position),
										m_gameApkName.get(position),
										m_gameName.get(position),
										m_packageName.get(position),
										m_gameVersion.get(position));
								ajDownTask.execute("0");
								m_ajGameDownTaskList.add(ajDownTask);
							}
						}
						return false;
					}
				});
			}

			break;

		case 1:
			continueButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
			unstallButton.setVisibility(View.GONE);
			m_gameStateTextview.get(position).setTextColor(0xff004c92);
			m_gameStateTextview.get(position).setText("连接中... ");

			pauseButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						pauseButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						pauseButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
						if (event.getAction() == MotionEvent.ACTION_UP) {

							AJGameDownTask ajGameDownTask = getTaskFormDownList(
									m_ajGameDownTaskList, m_gameId
											.get(position));

							if (ajGameDownTask != null) {
								if (AJGameFileManager.getAppDownState(m_gameId
										.get(position))) {
									pauseButton.setVisibility(View.GONE);
									continueButton.setVisibility(View.VISIBLE);
									ajGameDownTask.pause();
								} else {
									AJTools.makeText(AJGameDownManager.this,
											"对不起，您不能暂停下载",Toast.LENGTH_SHORT).show();
								}
							} else {
								AJTools.makeText(AJGameDownManager.this,
										"对不起，您不能暂停下载",Toast.LENGTH_SHORT).show();
							}

						}
					}
					return false;
				}
			});

			continueButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// This check runs before the action test, so while the database state is 1
					// every touch on continue, including the press, shows a toast and is consumed.
					if (!checkGameCanDownLoad(m_ajGameFileManager, m_gameId
							.get(position))) {
						AJTools.makeText(AJGameDownManager.this, "该游戏正在下载，请检查",Toast.LENGTH_SHORT).show();
						return true;
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						continueButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						continueButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
						if (event.getAction() == MotionEvent.ACTION_UP) {
							pauseButton.setVisibility(View.VISIBLE);
							// The view recorded for this position is normally the same
							// continueButton, unless a recycled row view has since been recorded
							// elsewhere.
							m_middleButtonContinueSet.get(position)
									.setVisibility(View.GONE);

							AJGameDownTask ajGameDownTask = getTaskFormDownList(
									m_ajGameDownTaskList, m_gameId
											.get(position));

							if (ajGameDownTask != null
									&& m_ajGameFileManager.canContinued(m_gameId
											.get(position)))
								ajGameDownTask.continued();
							else {
								AJGameDownTask ajDownTask = new AJGameDownTask(
										AJGameDownManager.this, m_gameId
												.get(position),
										m_ajGameFileManager, m_url
												.get(position), m_gameApkName
												.get(position), m_gameName
												.get(position), m_packageName
												.get(position), m_gameVersion
												.get(position));
								ajDownTask.execute("0");
								m_ajGameDownTaskList.add(ajDownTask);
							}
						}
					}
					return false;
				}
			});

			updateButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						installButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						installButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
						if (event.getAction() == MotionEvent.ACTION_UP) {
						}
					}
					return false;
				}
			});

			installButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						installButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						installButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (!AJTools.checkApkIsExist(AJGameDownManager.this, 
									localPath + "/"
									+ m_gameApkName.get(position))) {
								AJTools.makeText(AJGameDownManager.this, "安装文件不存在",
										Toast.LENGTH_SHORT).show();
								m_ajGameFileManager.deleteLoadData(
										m_gameId.get(position));
								m_ajGameFileManager.clearLocalDownSize(
										m_gameId.get(position));
								deleteTaskFormDownList(
										m_ajGameDownTaskList,
										m_gameId.get(position));
								deleteResource(position);
								m_gameAppList.remove(position);
								myAdapter.notifyDataSetChanged();
								return true;
							}
							AJTools.installApp(AJGameDownManager.this, localPath + "/"
									+ m_gameApkName.get(position));
							installActionPosition = position;
						}
					}
					return false;
				}
			});

			unstallButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						unstallButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						unstallButton.setTextColor(0xff425128);
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (m_packageName.get(position) != null) {
								AJTools.unstallApp(AJGameDownManager.this, m_packageName.get(position));
								unstallActionPosition = position;
							} else {
								AJTools.makeText(AJGameDownManager.this, "卸载失败，找不到该游戏包名",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
					return false;
				}
			});

			break;

		case 2:
			continueButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.GONE);
			// The installed status is queried on every bind, so this row reflects installs done
			// outside this screen.
			if (AJTools.isInstalledApp(AJGameDownManager.this,
					m_packageName.get(position), true).equals("installed")) {
				installButton.setVisibility(View.GONE);
				unstallButton.setVisibility(View.VISIBLE);
				m_gameStateTextview.get(position).setTextColor(0xff6d7463);
				m_gameStateTextview.get(position).setText(
						"安装完毕");

				unstallButton.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							unstallButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							unstallButton.setTextColor(0xff425128);
							if (event.getAction() == MotionEvent.ACTION_UP) {
								if (m_packageName.get(position) != null) {
		                            AJTools.unstallApp(AJGameDownManager.this, m_packageName.get(position));
		                            unstallActionPosition = position;
		                        }
							}
						}
						return false;
					}
				});
			} else {
				installButton.setVisibility(View.VISIBLE);
				unstallButton.setVisibility(View.GONE);
				m_gameStateTextview.get(position).setTextColor(0xff6d7463);
				m_gameStateTextview.get(position)
						.setText("下载完毕");

				installButton.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							installButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							installButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
							if (event.getAction() == MotionEvent.ACTION_UP) {
								if (!AJTools.checkApkIsExist(AJGameDownManager.this, 
										localPath + "/"
												+ m_gameApkName.get(position))) {
									Toast.makeText(AJGameDownManager.this, "安装文件不存在",
											Toast.LENGTH_SHORT).show();
									m_ajGameFileManager.deleteLoadData(
											m_gameId.get(position));
									m_ajGameFileManager.clearLocalDownSize(
											m_gameId.get(position));
									deleteTaskFormDownList(
											m_ajGameDownTaskList,
											m_gameId.get(position));
									deleteResource(position);
									m_gameAppList.remove(position);
									myAdapter.notifyDataSetChanged();
									return true;
								}
								AJTools.installApp(AJGameDownManager.this, localPath + "/"
										+ m_gameApkName.get(position));
								installActionPosition = position;
							}
						}
						return false;
					}
				});

				pauseButton.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							pauseButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							pauseButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
							if (event.getAction() == MotionEvent.ACTION_UP) {

								AJGameDownTask ajGameDownTask = getTaskFormDownList(
										m_ajGameDownTaskList, m_gameId
												.get(position));

								if (ajGameDownTask != null) {
									if (AJGameFileManager.getAppDownState(m_gameId
											.get(position))) {
										pauseButton
												.setVisibility(View.GONE);
										continueButton
												.setVisibility(View.VISIBLE);
										ajGameDownTask.pause();
									} else {
										AJTools.makeText(AJGameDownManager.this,
												"对不起，您不能暂停下载",Toast.LENGTH_SHORT).show();
									}
								} else {
									AJTools.makeText(AJGameDownManager.this,
											"对不起，您不能暂停下载",Toast.LENGTH_SHORT).show();
								}
							}
						}
						return false;
					}
				});

				continueButton.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (!checkGameCanDownLoad(m_ajGameFileManager, m_gameId
								.get(position))) {
							AJTools.makeText(AJGameDownManager.this, "该游戏正在下载，请检查",Toast.LENGTH_SHORT).show();
							return true;
						}
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							continueButton
									.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							continueButton
									.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
							if (event.getAction() == MotionEvent.ACTION_UP) {
								pauseButton.setVisibility(View.VISIBLE);
								m_middleButtonContinueSet.get(position)
										.setVisibility(View.GONE);

								AJGameDownTask ajGameDownTask = getTaskFormDownList(
										m_ajGameDownTaskList, m_gameId
												.get(position));

								if (ajGameDownTask != null
										&& m_ajGameFileManager.canContinued(m_gameId
												.get(position)))
									ajGameDownTask.continued();
								else {
									AJGameDownTask ajDownTask = new AJGameDownTask(
											AJGameDownManager.this, m_gameId
													.get(position),
											m_ajGameFileManager, m_url
													.get(position),
											m_gameApkName.get(position),
											m_gameName.get(position),
											m_packageName.get(position),
											m_gameVersion.get(position));
									ajDownTask.execute("0");
									m_ajGameDownTaskList.add(ajDownTask);
								}
							}
						}
						return false;
					}
				});

				unstallButton.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							unstallButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							unstallButton.setTextColor(0xff425128);
							if (event.getAction() == MotionEvent.ACTION_UP) {
								if (m_packageName.get(position) != null) {
		                            AJTools.unstallApp(AJGameDownManager.this, m_packageName.get(position));
		                            unstallActionPosition = position;
		                        } else {
									Toast.makeText(AJGameDownManager.this, "卸载失败，找不到该游戏包名",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
						return false;
					}
				});
			}

			// With an update available, the finished row shows delete and uninstall, and update
			// starts a fresh download as in state 0.
			if (updateButton.getVisibility() == View.VISIBLE) {
				continueButton.setVisibility(View.GONE);
				pauseButton.setVisibility(View.GONE);
				unstallButton.setVisibility(View.VISIBLE);
				deleButton.setVisibility(View.VISIBLE);

				updateButton.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							updateButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							updateButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
							if (event.getAction() == MotionEvent.ACTION_UP) {
								updateButton.setVisibility(View.GONE);
								installButton.setVisibility(View.GONE);
								pauseButton.setVisibility(View.VISIBLE);

								m_ajGameFileManager
										.deleteDataFromDB(m_gameId
												.get(position));
								m_ajGameFileManager
										.clearLocalDownSize(m_gameId
												.get(position));

								AJGameDownTask ajGameDownTask = getTaskFormDownList(
										m_ajGameDownTaskList,
										m_gameId.get(position));

								if (ajGameDownTask != null)
									ajGameDownTask.cancel(false);
								deleteTaskFormDownList(
										m_ajGameDownTaskList,
										m_gameId.get(position));
								AJGameDownTask ajDownTask = new AJGameDownTask(
										AJGameDownManager.this,
										m_gameId.get(position),
										m_ajGameFileManager, m_url
												.get(position),
										m_gameApkName.get(position),
										m_gameName.get(position),
										m_packageName.get(position),
										m_gameVersion.get(position));
								ajDownTask.execute("0");
								m_ajGameDownTaskList.add(ajDownTask);
							}
						}
						return false;
					}
				});
			}

			break;

		default:
			break;
		}
	}

	private void deleteResource(int position) {
		// The data columns drop the same index so positions after it shift down together.
		m_gameId.remove(position);
		m_gameState.remove(position);
		m_gameName.remove(position);
		m_gameApkName.remove(position);
		m_url.remove(position);
		m_packageName.remove(position);
		m_gameVersion.remove(position);
		m_downValue.remove(position);
		// View lists are cleared rather than shifted because their indices are now stale; the
		// notifyDataSetChanged each caller issues rebinds the visible rows and refills them.
		m_gameStateTextview.clear();
		m_updateButtonList.clear();
		m_deleButtonList.clear();
		m_middleButtonPauseSet.clear();
		m_middleButtonContinueSet.clear();
		m_middleButtonInstallSet.clear();
		m_middleButtonUnstall.clear();
	}

	/**
	 * 功能：根据id获取下载任务实例
	 * 
	 * @param list
	 *            下载列表
	 * @param gameId
	 *            游戏id
	 * @return 对应的下载任务，不存在时为 null
	 */
	public static AJGameDownTask getTaskFormDownList(
			ArrayList<AJGameDownTask> list, long gameId) {
		// Linear scan returning the first task with this id, or null when none matches or the list
		// is null.
		AJGameDownTask ajGameDownTask = null;
		if (list != null)
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).gameId == gameId) {
					ajGameDownTask = list.get(i);
					break;
				}
			}
		return ajGameDownTask;
	}

	/**
	 * 检测安装文件的完整性，在下载完成后如果安装的时候报安装文件为空包，则立即调用该方法进行验证
	 * 
	 * @param path
	 *            包路径
	 * @param packageSize
	 *            安装文件应有的大小
	 * @return 0--安装文件是正确的 1--安装文件不存在 2--安装文件不正确
	 */
	public static int checkApkCanInstall(String path, int packageSize) {
		// Starts at 1 so a missing file, or an exception, returns 1; a file of 998 bytes against
		// an expected 1000 returns 2, and an exact match returns 0.
		int result = 1;
		try {
			File testFile = new File(path);
			if (testFile.exists()) {
				if (testFile.length() != packageSize)
					result = 2;
				else
					result = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 提示是否删除
	private void deleteAction(final List<Map<String, Object>> _gameAppList,
			final long _gameId, final String _apkSDCardPath,
			final int _listPosition) {
		// The row position and paths are captured when the row is bound, so the dialog acts on the
		// row the user tapped.
		new AlertDialog.Builder(AJGameDownManager.this).setTitle("提示")
				.setMessage("您确定要删除?").setPositiveButton("确认", // 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The task is cancelled before its record and file are removed;
								// data lists are trimmed before the adapter is notified so the
								// rebind sees aligned lists.
								AJGameDownTask ajGameDownTask = getTaskFormDownList(
										m_ajGameDownTaskList, _gameId);

								if (ajGameDownTask != null)
									ajGameDownTask.cancel(false);

								m_ajGameFileManager.deleteLoadData(_gameId);
								m_ajGameFileManager
										.clearLocalDownSize(_gameId);

								deleteTaskFormDownList(m_ajGameDownTaskList,
										_gameId);
								deleteResource(_listPosition);
								_gameAppList.remove(_listPosition);
								myAdapter.notifyDataSetChanged();

								deleteAppFormSD(AJGameDownManager.this,
										_apkSDCardPath);
							}
						}).setNegativeButton("取消", // 设置取消按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	/*
	 * 功能： 根据id从下载列表中移除下载任务
	 */
	public static void deleteTaskFormDownList(ArrayList<AJGameDownTask> list,
			long gameId) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// Removes only the first match; breaking right away also avoids skipping an
				// element after the index shift.
				if (list.get(i).gameId == gameId) {
					list.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * 功能：删除安装文件
	 * 
	 * @param path
	 *            软件的安装路径
	 */
	public static void deleteAppFormSD(Context context, String path) {
		// A null path is ignored, and the result of delete is not checked.
		if (path != null) {
			try {
				File f = new File(path);
				if (f.exists()) {
					f.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检测该游戏是否正在下载。
	 * 
	 * @param downList
	 *            检测的下载列表。
	 * @param gameId
	 *            游戏id
	 * @return 正在下载 true 没有在下载 false
	 * */
	public boolean checkGameDowningInOwnApp(ArrayList<AJGameDownTask> downList,
			long gameId) {
		// True when any task in the list carries this game id.
		boolean hasThisTask = false;
		if (downList != null) {
			for (int i = 0; i < downList.size(); i++) {
				if (downList.get(i).gameId == gameId) {
					hasThisTask = true;
					break;
				}
			}
		}
		return hasThisTask;
	}

	private void deleFileFormSDCord(String path) {
		try {
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean fileIsExistInSDCard(String apkName) {
		try {
			// Checks existence under localPath, the same directory the install and delete paths
			// use.
			File f = new File(localPath + "/" + apkName);
			if (f.exists())
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 检查该游戏下载开关是否正常。
	 * 
	 * @param ajGameFileManager
	 *            游戏数据库.
	 * @param gameId
	 *            游戏id
	 * @return 可以下载 true 否则 false
	 * */
	public boolean checkGameCanDownLoad(AJGameFileManager ajGameFileManager,
			Long gameId) {
		// Returns false when there is no manager, when the stored state is 1, or when the lookup
		// throws; every other state allows a download.
		boolean canDown = false;
		if (ajGameFileManager == null)
			return canDown;
		else
			try {
				if (ajGameFileManager.getGameState(gameId) != 1) {
					canDown = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return canDown;
	}

	/**
	 * 功能：暂停任务列表中所有下载任务。
	 */
	public static void pauseAllDownLoadTask() {
		// Static so it can be called without a live screen; each task gets setExitPauseAction.
		if (m_ajGameDownTaskList != null && m_ajGameDownTaskList.size() != 0)
			for (int i = 0; i < m_ajGameDownTaskList.size(); i++) {
				m_ajGameDownTaskList.get(i).setExitPauseAction();
			}
	}

	class ListenerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// The boxed id is unboxed for the comparison with the long extra, so values are
				// compared, not references.
				for (int i = 0; i < m_gameId.size(); i++)
					if (m_gameId.get(i) == extras.getLong("gameId")) {
						// Rows that were never bound have no recorded view, so the update is
						// skipped for them.
						if (i < m_gameStateTextview.size()
								&& m_gameStateTextview.get(i) != null) {
							m_gameStateTextview.get(i).setTextColor(0xff004c92);
							// A gameState extra of 1 gets the paused label, anything else the
							// downloading label; both add the gameDate percent.
							if (extras.getInt("gameState") == 1)
								m_gameStateTextview.get(i).setText(
										"暂停下载 " + extras.getInt("gameDate") + "%");
							else
								m_gameStateTextview.get(i).setText(
										"下载中 " + extras.getInt("gameDate") + "%");
							// Kept in m_downValue as well, so a later rebind in state 0 shows the
							// latest percent.
							m_downValue.get(i).setText(
									extras.getInt("gameDate") + "%");
						}
					}
			}
		}
	}

	class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();

			if (extras != null) {
				for (int i = 0; i < m_gameId.size(); i++) {
					if (m_gameId.get(i) == extras.getLong("gameId")) {

						// A netWorkInfo of 1 removes the record, downloaded size, partial APK and
						// task but leaves the row on screen.
						if (extras.getInt("netWorkInfo") == 1) { // 下载出错。
							AJTools.makeText(AJGameDownManager.this, m_gameName
									.get(i)
									+ "下载文件链接有误", Toast.LENGTH_SHORT).show();
							m_ajGameFileManager.deleteLoadData(m_gameId
									.get(i));
							m_ajGameFileManager
									.clearLocalDownSize(m_gameId.get(i));
							deleFileFormSDCord(localPath + "/"
									+ m_gameApkName.get(i));
							deleteTaskFormDownList(m_ajGameDownTaskList,
									m_gameId.get(i));
							return;
						} else if (extras.getInt("netWorkInfo") == 2) {
							// A netWorkInfo of 2 restarts the download from a new task, but only
							// while downActivityTag is 1.
							if (AJGameFileManager.downActivityTag == 1) {
								deleteTaskFormDownList(m_ajGameDownTaskList,
										m_gameId.get(i));
								AJGameDownTask ajDownTask = new AJGameDownTask(
										AJGameDownManager.this, m_gameId
												.get(i), m_ajGameFileManager,
										m_url.get(i), m_gameApkName.get(i),
										m_gameName.get(i), m_packageName
												.get(i), m_gameVersion.get(i));
								ajDownTask.execute("0");
								m_ajGameDownTaskList.add(ajDownTask);
								return;
							}
						}

						// Any other outcome marks the row finished by hiding pause and continue
						// and showing install, when the row's views are recorded.
						if (i < m_gameStateTextview.size()
								&& m_gameStateTextview.get(i) != null) {
							m_gameStateTextview.get(i).setTextColor(0xff6d7463);
							m_gameStateTextview.get(i).setText(
									"下载完毕");
							m_middleButtonPauseSet.get(i).setVisibility(View.GONE);
							m_middleButtonContinueSet.get(i).setVisibility(
									View.GONE);
							m_middleButtonInstallSet.get(i)
									.setVisibility(View.VISIBLE);
						}
						// Stops after the first matching row.
						return;
					}
				}
			}
		}
	}

	// 适配器
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> gameAppList;

		public MyAdapter(Context _context,
				List<Map<String, Object>> _gameAppList) {
			context = _context;
			gameAppList = _gameAppList;
		}

		@Override
		public int getCount() {
			return gameAppList.size();
		}

		@Override
		public Object getItem(int position) {
			gameAppList.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = View
						.inflate(
								context,
								AJTools
										.reflectResouce(
												AJGlobalInfo.game_R_className,
												"layout",
												"aj_gamemanager_item"), null);
			}
			// The background depends on where the row sits: a sole row gets the rounded
			// single-item background, and otherwise the first, last and middle rows each get their
			// own.
			if (position == 0 && position != gameAppList.size() - 1) {
				convertView
						.setBackgroundResource(AJTools
								.reflectResouce(
										AJGlobalInfo.game_R_className,
										"drawable", "aj_list_item_top_normal"));
			} else if (position == 0 && position == gameAppList.size() - 1) {
				convertView.setBackgroundResource(AJTools
						.reflectResouce(AJGlobalInfo.game_R_className,
								"drawable", "aj_item_bg_corners_selector"));
			} else if (position == gameAppList.size() - 1) {
				convertView.setBackgroundResource(AJTools
						.reflectResouce(AJGlobalInfo.game_R_className,
								"drawable", "aj_list_item_bottom_selector"));
			} else {
				convertView.setBackgroundResource(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "drawable",
						"aj_list_item_middle_selector"));
			}
			ImageView gameIcon = (ImageView) convertView
					.findViewById(AJTools
							.reflectResouce(AJGlobalInfo.game_R_className,
									"id", "aj_gameManagerItem_gameIcon"));
			TextView gameName = (TextView) convertView
					.findViewById(AJTools
							.reflectResouce(AJGlobalInfo.game_R_className,
									"id", "aj_gameManagerItem_gameName"));
			TextView gameState = (TextView) convertView
					.findViewById(AJTools
							.reflectResouce(AJGlobalInfo.game_R_className,
									"id", "aj_gameManagerItem_gameStatus"));
			final Button updateButton = (Button) convertView
					.findViewById(AJTools
							.reflectResouce(AJGlobalInfo.game_R_className,
									"id", "aj_gameManagerItem_updateBt"));

			final Button deleButton = (Button) convertView
					.findViewById(AJTools
							.reflectResouce(AJGlobalInfo.game_R_className,
									"id", "aj_gameManagerItem_deleBt"));

			final Button continueButton = (Button) convertView
					.findViewById(AJTools
							.reflectResouce(AJGlobalInfo.game_R_className,
									"id",
									"aj_gameManagerItem_middleBt_continues"));

			final Button pauseButton = (Button) convertView
					.findViewById(AJTools
							.reflectResouce(AJGlobalInfo.game_R_className,
									"id", "aj_gameManagerItem_middleBt_pause"));

			final Button installButton = (Button) convertView
					.findViewById(AJTools
							.reflectResouce(AJGlobalInfo.game_R_className,
									"id", "aj_gameManagerItem_middleBt_install"));
			
			final Button unstallButton = (Button) convertView
			        .findViewById(AJTools
			                .reflectResouce(AJGlobalInfo.game_R_className,
			                        "id", "aj_gameManagerItem_middleBt_unstall"));

			Bitmap bitmap = (Bitmap) gameAppList.get(position).get(
					"aj_gameManagerItem_gameIcon");
			if (bitmap != null)
				gameIcon.setImageBitmap(bitmap);
			gameName.setText(gameAppList.get(position).get(
					"aj_gameManagerItem_gameName").toString());
			gameState.setText(gameAppList.get(position).get(
					"aj_gameManagerItem_gameStateTextViewValue").toString());

			// Order matters here: update visibility is decided and every view is recorded before
			// setActionForStatus, which reads both.
			addUpdateButton(position, updateButton, m_updateButtonList);
			putViewAt(m_deleButtonList, position, deleButton);
			putViewAt(m_middleButtonContinueSet, position, continueButton);
			putViewAt(m_middleButtonPauseSet, position, pauseButton);
			putViewAt(m_middleButtonInstallSet, position, installButton);
			putViewAt(m_middleButtonUnstall, position, unstallButton);
			putViewAt(m_gameStateTextview, position, gameState);

			// The state comes from m_gameState as loaded from the database.
			setActionForStatus(continueButton, pauseButton, deleButton,
					updateButton, installButton, unstallButton, gameState,
					m_gameState.get(position), position);

			// 设置删除。
			deleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position and paths are taken from this bind, so the dialog deletes the
					// row as it was when drawn.
					deleteAction(gameAppList, m_gameId.get(position), localPath
							+ "/" + m_gameApkName.get(position), position);
				}
			});
			return convertView;
		}

	}

}
