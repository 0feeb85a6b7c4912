/*
 * Coordinates downloading flash (swf) game files and tracks every download task's state.
 * startDownloadFlash posts a start message to mDownloadHandler, whose handler computes the local
 * file path in initDownload and passes the FlashInfo to DownloadBgInteraction. The reply bytes
 * arrive as MSG_TYPE_DOWNLOAD_FLASH and are decoded in handleFlashDownloadData. That method either
 * writes the file bytes directly or turns the returned URL into a DownloadTask, which is
 * registered with the DownloadTaskManager and the database. As a TaskObserver, the manager gets
 * each task's lifecycle callbacks, moves the task between the not-completed, ongoing, completed
 * and cancel lists, persists it, and forwards the callback to its own observers, while
 * isOngoingTask tracks whether a download is in progress.
 */
package com.garbelix.ledou.engine.download;

import FGC.FlashFileRsp;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.db.DownloadTableManager;
import com.garbelix.ledou.db.GameInfoTableManager;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.IManager;
import com.garbelix.ledou.engine.download.task.DownloadTask;
import com.garbelix.ledou.engine.download.task.Task;
import com.garbelix.ledou.engine.download.task.TaskObserver;
import com.garbelix.ledou.engine.flash.FlashTrack;
import com.garbelix.ledou.engine.shortcut.ShortcutInstaller;
import com.garbelix.ledou.engine.statistics.StatisticsManager;
import com.garbelix.ledou.ui.floatwin.DownloadMessageBoxManager;
import com.garbelix.ledou.ui.floatwin.FloatWinManager;
import com.garbelix.ledou.utils.CommonUtils;
import com.garbelix.ledou.utils.Logger;
import com.qq.jce.wup.ObjectCreateException;
import com.qq.jce.wup.UniPacket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * Holds all downloading tasks and the information of the flash being downloaded.
 */
public class DownloadManager implements TaskObserver, IManager {
	/**
	 * Temporary directory; ensurePath creates it with mkdir, so only its last level is created and
	 * its parent must already exist.
	 */
	public static final String	DOWNLOAD_TEMP_PATH				= "/sdcard/QPetFight/flash/download/";
	public static final String	ERROR_INFO_NETWORK_CONNECT_FAILED	= "网络连接失败，请重试!";
	/**
	 * Shown as a Toast by handleFlashDownloadData when the decoded response has no file URL.
	 */
	private static final String	ERROR_INFO_UPDATE_MAIN_RES_FAILED	= "更新主资源失败，请稍候再试！";
	
	private static final String		TAG											= "DownloadManager";
	/**
	 * Set only by startDownloadFlash, and only when it is given a non-null handler, so a later
	 * call with null keeps the previous one. It receives forwarded connect-failure and main-swf
	 * messages and is passed on to DownloadBgInteraction.initDownload.
	 */
	private Handler					mRefreshDownloadStatusHandler;
	private static int				taskID										= 0;
	/**
	 * Directory for finished files, read by calcPath and ensurePath at call time; it is public and
	 * not final, so reassigning it changes where later paths point.
	 */
	public static String			mFlashDownPath								= "/sdcard/QPetFight/flash/download/private/";
	public static final String		DOWNLOAD_SERVER								= "http://download.example/u?action=fetch";
	// msg.what, to judge which message comes to mDownloadHandler
	public static final int			MSG_TYPE_NETWORK_CONNECT_FAILED				= -1;			// connect to server failed
	public static final int			MSG_TYPE_NETWORK_NOCONNECT					= -2;
	public static final int			MSG_TYPE_DOWNLOAD_NEXT_TASK					= 1;
	public static final int			MSG_TYPE_INSTALL_PROGRESS					= 13;

	/**
	 * Bundle key under which the MSG_TYPE_DOWNLOAD_FLASH case reads the raw response bytes.
	 */
	private static String	BOUNDLE_DATA_KEY_DOWNLOAD_FLASH			= "DOWNLOAD_FLASH";
	private static String	BOUNDLE_DATA_KEY_DOWNLOAD_MOVIE_IMTT	= "DOWNLOAD_MOVIE_IMTT";
	private static String	BOUNDLE_DATA_KEY_DOWNLOAD_MOVIE_IMTTS	= "DOWNLOAD_MOVIE_IMTTS";
	private static String	BOUNDLE_DATA_KEY_DOWNLOAD_MOVIE_HTTP	= "DOWNLOAD_MOVIE_HTTP";
	private String			iSync									= "";
	/**
	 * Set to true by initDownload and by resumeTask(int, TaskObserver). Cleared by
	 * onTaskCompleted, onTaskFailed, cancelTask and a connect failure. Both isWaitingTaskListEmpty
	 * and getCurrentTask read it.
	 */
	private boolean			isOngoingTask								= false;

	private Timer							mTimer;
	private static final long				TIMER_PERIOD								= 500;

	/**
	 * Nothing in this class changes it, so onTaskCompleted always sends the completion
	 * notification.
	 */
	private boolean				mNeedNotification = true;
	private static final int	REFRESH_STATE_INTERVAL						= 1000;
	/**
	 * Set by onStart only while the task manager reports a running task, and cleared by onStop.
	 */
	private boolean				isLiveThread = false;
	private String mGameName = " ";
	public static int WindowMode = 0;
	public static int FullScreenMode = 1;
	/*
	 * The thread used to download plugin.
	 */
	private DownloadThread	mDownloadThread = null;
	
	/**
	 * FlashInfo of the download being prepared by initDownload; the no-connect case of the handler
	 * sets it back to null.
	 */
	private FlashInfo		mFlashInfo = null;
	private FlashInfo		mFullScreenFlashInfo = null;
	private String			mFlashTempPath;
	private String			mFlashFilePath;
	private FlashFileRsp	mFlashFileRsp;
	
	/**
	 * Value 0 must stay in step with the literal 0 that onTaskCompleted posts, because that
	 * message is what triggers shortcut creation.
	 */
	private final int			MSG_TYPE_PLAY_SWF_IMMEDIATELY				= 0;
	private final int			MSG_TYPE_START_DOWNLOAD						= 2;
	
	private final int			MSG_TYPE_DOWNLOAD_FLASH						= 3;
	private final int			MSG_TYPE_DOWNLOAD_MOVIE_IMTT				= 4;
	private final int			MSG_TYPE_DOWNLOAD_MOVIE_IMTTS				= 5;
	private final int			MSG_TYPE_DOWNLOAD_MOVIE_HTTP				= 6;
	private final int			MSG_TYPE_DOWNLOAD_MOVIE_IMTT_FILE			= 7;
	private final int			MSG_TYPE_DOWNLOAD_MOVIE_HTTP_FILE			= 8;
	private final int			MSG_TYPE_DOWNLOAD_MOVIE_HTTP_USECACHE		= 9;
	private final int			MSG_TYPE_DESTROY							= 10;
	/**
	 * Public so other code can post it; the handler forwards only its obj to
	 * mRefreshDownloadStatusHandler.
	 */
	public  static final int	MSG_DWNLOAD_MAINSWF							= 11;
	private final int			MSG_RESUMETASKERROR							= 12;
	
	private FloatWinManager				mFloatWinManager			= null;
	private int downloadType = 0;
	
	/**
	 * Performs the request for the flash's file information. cancelTask cancels it, and the
	 * startDownloadMainFlashTask methods copy gameIconUrl from its FlashInfo.
	 */
	private DownloadBgInteraction	mDownloadBgInteraction		= new DownloadBgInteraction();

	private StatisticsManager	mStatisticsManager;

	/**
	 * Plain list with no lock; every TaskObserver callback below iterates it to fan the event out.
	 */
	private List<TaskObserver>	mTaskObserver				= null;
	// stored task which is not completed 
	private List<DownloadTask>	mNotCompletedTaskList		= null;
	//stored task which is completed
	private List<DownloadTask>	mCompletedTaskList			= null;
	// stored task which is cancel by user or failed
	private List<DownloadTask>	mCancelTaskList				= null;
	// stored task which to be download
	private List<FlashInfo>		mWaitingTaskList			= null;
	// stored game id list which ongoing
	private List<Integer>           mOngoingGameIdList                          = null;
	
	// stored game id list which to be download
	private List<Integer>           mWaitingGameIdList                          = null;
	// stored task which if failed
	private List<FlashInfo>		mFailedFiTaskList			= null;
	/**
	 * Executes the queued DownloadTasks; addTask, resumeTask and cancelTask add to it or remove
	 * from it, and the running-task queries delegate to it.
	 */
	private DownloadTaskManager		mTaskManager;
	/**
	 * Holds tasks between onTaskStarted, which adds them, and onTaskCompleted or onTaskFailed,
	 * which remove them.
	 */
	private List<DownloadTask>	mOngoingTaskList;
	/**
	 * Task created by the latest startDownloadMainFlashTask call; getCurrentTask exposes it only
	 * while isOngoingTask is true.
	 */
	private DownloadTask		mCurrentTask;
	private DownloadTableManager			mDBHelper;
	private DownloadMessageBoxManager		mDownloadMessageBoxManager;
	/**
	 * The statistics, database and float-window managers are looked up in AppEngine by byte id.
	 * The database manager is dereferenced at once, and mFloatWinManager is used unchecked in
	 * startDownloadFlash, so both must already be registered when this constructor runs.
	 */
	public DownloadManager() {
		mStatisticsManager = (StatisticsManager)AppEngine.getInstance()
                .getManager((byte) 1);

		mTaskManager = new DownloadTaskManager();
		mOngoingTaskList = new LinkedList<DownloadTask>();
		
		DBManager mgr = (DBManager) AppEngine.getInstance().getManager(
				(byte) 4);
		mDBHelper = (DownloadTableManager)mgr.getTableManager("download");
		
		mTaskObserver = new LinkedList<TaskObserver>();
		mNotCompletedTaskList = new LinkedList<DownloadTask>();
		// stored task which is completed
		mCompletedTaskList = new LinkedList<DownloadTask>();
		mCancelTaskList = new LinkedList<DownloadTask>();
		mWaitingTaskList = new LinkedList<FlashInfo>();
		mOngoingGameIdList = new LinkedList<Integer>();
		mWaitingGameIdList = new LinkedList<Integer>();
		mFailedFiTaskList = new LinkedList<FlashInfo>();
		
		mDownloadMessageBoxManager = new DownloadMessageBoxManager();
		
		mFloatWinManager = (FloatWinManager) AppEngine.getInstance().getManager((byte) 9);
	}
	
	/**
	 * Returns false and does nothing when getIsShowmNewGuidelines() is 0. Otherwise it only posts
	 * MSG_TYPE_START_DOWNLOAD, so a true result means the request was queued, and initDownload
	 * runs later on the handler's thread.
	 */
	public boolean startDownloadFlash(FlashInfo flashinfo, Handler handler) {
		Logger.i(TAG, "startDownloadFlash()");
		
		if (mFloatWinManager.getIsShowmNewGuidelines() == 0) {
			return false;
		}
		if (handler != null) {
			mRefreshDownloadStatusHandler = handler;
		}
		Logger.d(TAG, "startDownloadFlash()-flashInfo = " + flashinfo);
		Message msg = mDownloadHandler.obtainMessage(MSG_TYPE_START_DOWNLOAD, flashinfo);
		mDownloadHandler.sendMessage(msg);
		
		return true;
	}

	public void clearWaitingGameIdList() {
		synchronized (mWaitingGameIdList) {
			mWaitingGameIdList.clear();
		}
	}
	
	/**
	 * Returns the live list, not a copy; the lock covers only the field read, so a caller that
	 * iterates must synchronize on the list itself.
	 */
	public List<Integer> getWaitingGameIdList() {
		synchronized (mWaitingGameIdList) {
			return mWaitingGameIdList;
		}
	}
	/**
	 * Duplicate ids are ignored, because contains compares autoboxed Integer values.
	 */
	public void addWaitingGameIdList(int gameId) {
		synchronized (mWaitingGameIdList) {
			if (!mWaitingGameIdList.contains(gameId)) {
				mWaitingGameIdList.add(gameId);
				Logger.d(TAG, "addWaitingGameIdList  success");
			} else {
				Logger.d(TAG, "addWaitingGameIdList  failed");
			}
		}
	}

	/**
	 * remove game id from waitinggame list
	 * 
     * @param gameId
     */
	public boolean removeWaitingGameIdList(int gameId) {
		synchronized (mWaitingGameIdList) {
			if (mWaitingGameIdList.contains(gameId)) {
				// Integer.valueOf is required here, because remove(int) would remove by index; for
				// the list [7, 3] and gameId 3, remove(3) would throw instead of removing the 3.
				mWaitingGameIdList.remove(Integer.valueOf(gameId));	
				Logger.d(TAG, "removeWaitingGameIdList success");
				return true;
			} else {
				Logger.d(TAG, "removeWaitingGameIdList failed");
				return false;
			}
		}
	}
	
	public int getCountWaitingGameIdList() {
		synchronized (mWaitingGameIdList) {
			Logger.d(TAG, "mWaitingGameIdList size = " + mWaitingGameIdList.size());
			return mWaitingGameIdList.size();
		}
	}
	
	/**get the list of ongoing game id**/
	public List<Integer> getOngoingGameIdList() {
		synchronized (mOngoingGameIdList) {
			return mOngoingGameIdList;
		}
	}
	
	public void clearOngoingGameIdList() {
		synchronized (mOngoingGameIdList) {
			mOngoingGameIdList.clear();
		}
	}
	
	public void addOngoingGameIdList(int gameId) {
		synchronized (mOngoingGameIdList) {
			if (!mOngoingGameIdList.contains(gameId)) {
				mOngoingGameIdList.add(gameId);
				Logger.d(TAG, "addOngoingGameIdList success");
			} else {
				Logger.d(TAG, "addOngoingGameIdList failed");
			}
		}
	}
	
	/**
	 * remove game id from ongoinggame list
	 * 
     * @param gameId
     */
	public void removeOngoingGameIdList(int gameId) {
		synchronized (mOngoingGameIdList) {
			if (mOngoingGameIdList.contains(gameId)) {	
				Logger.d(TAG, "removeOngoingGameIdList success");
				// The id is boxed for the same reason: remove by value, not by index.
				mOngoingGameIdList.remove(Integer.valueOf(gameId));
			} else {
				Logger.d(TAG, "removeOngoingGameIdList failed");
			}
		}
	}
	
	public int getCountOngoingGameIdList() {
		synchronized (mOngoingGameIdList) {
			Logger.d(TAG, "mOngoingGameIdList size = " + mOngoingGameIdList.size());
			return mOngoingGameIdList.size();
		}
	}
	
	public boolean isWaitingTaskListEmpty() {
		synchronized (mWaitingTaskList) {
			// True only when no flash is waiting and no download is flagged as ongoing.
			return mWaitingTaskList.isEmpty() && !isOngoingTask;
		}
	}
	
	public boolean isOngingTask() {
		Logger.d(TAG, "isOngoingTask = " + isOngoingTask);
		return isOngoingTask;
	}

	public Handler getDownloadHandler() {
		return mDownloadHandler;
	}

	public FlashInfo getCurrentFlashInfo() {
		return mFlashInfo;
	}
	
	public DownloadTask getCurrentTask() {
		// Returns null while no download is flagged, even if mCurrentTask still holds an earlier
		// task.
		return isOngoingTask ? mCurrentTask : null;
	}
	
	public int getWaitingTaskCount() {
		synchronized (mWaitingTaskList) {
			return mWaitingTaskList.size();
		}
	}
	
	public List<FlashInfo> getWaitingTaskList() {
		synchronized (mWaitingTaskList) {
			Logger.d("TAG", "mWaitingTaskList size = " + mWaitingTaskList.size());
			return mWaitingTaskList;
		}
	}
	
	public void addTaskObserver(TaskObserver observer) {
		// Observers are deduplicated by equals, so registering the same observer twice delivers
		// each event only once.
		if (mTaskObserver.contains(observer)) {
			return;
		}
		mTaskObserver.add(observer);
	}
	public void removeTaskObserver(TaskObserver observer) {		
		mTaskObserver.remove(observer);
	}
	
	/**
	 * Only a new task, one whose id is still -1, is accepted. Its id becomes the game id parsed as
	 * an int, so a non-numeric game id throws NumberFormatException. The task is then persisted,
	 * handed to the task manager, and inserted into mNotCompletedTaskList in ascending id order.
	 */
	public void addTask(DownloadTask task) {
		Logger.d(TAG, "addTask " + task.getFlashInfo().gameName);
		if (task != null && task.getTaskId() == -1) {
			// insert new downloadinfo to db
			task.setTaskId(Integer.parseInt(task.getFlashInfo().getGameId()));
			task.addObserver(this);
			mDBHelper.insertDownloadInfo(task.getDownloadInfo());
			//insert new flashinfo to db
			mDBHelper.insertFlashInfo(task.getFlashInfo());
			mTaskManager.addTask(task);
			
			int taskId = task.getTaskId();
			synchronized (mNotCompletedTaskList) {
				// The insertion point is the first task with a larger id. For the ids [3, 8, 12]
				// and a new id 10, the loop stops at i = 2 and the list becomes [3, 8, 10, 12]; an
				// equal id goes after the existing one.
				int i = 0;
				int length = mNotCompletedTaskList.size();
				for (; i < length; i++) {
					DownloadTask t = mNotCompletedTaskList.get(i);
					if (t.getTaskId() > taskId) {
						break;
					}
				}
				// add to mNotCompletedTaskList, ordered by task id
				mNotCompletedTaskList.add(i, task);
			}
		} else {
			Logger.d(TAG, "Add wrong task - " + task);
		}
	}
	
	/**
	 * Only tasks with status 4, 5 or 6 are resumed. Such a task is reset to status 0, observed
	 * again, persisted and resubmitted; any other status leaves the task untouched.
	 */
	public void resumeTask(DownloadTask task) {
		if (task != null
				&& (task.mStatus.byteValue() == 6
					|| task.mStatus.byteValue() == 5
					|| task.mStatus.byteValue() == 4)) {
			task.mStatus = (byte) 0;
			task.addObserver(this);
			mDBHelper.insertDownloadInfo(task.getDownloadInfo());

			mTaskManager.addTask(task);
		}
	}
	
	/**
	 * Matches against the game id parsed from the FlashInfo, not against getTaskId, and searches
	 * only the cancel list.
	 */
	public boolean isResume(int taskId) {
		synchronized (mCancelTaskList) {
			for (DownloadTask task : mCancelTaskList) {
				if (Integer.parseInt(task.getFlashInfo().getGameId()) == taskId) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * The first cancelled task whose game id matches is returned, and isOngoingTask is set, even
	 * when its status is not 4, 5 or 6. A task that is resubmitted is also removed from the cancel
	 * list.
	 */
	public DownloadTask resumeTask(int taskId, TaskObserver observer) {
		Logger.d(TAG, "taskId = " + taskId);
		DownloadTask task = null;
		
		synchronized (mCancelTaskList) {
			Iterator<DownloadTask> iterator = mCancelTaskList.iterator();
			while(iterator.hasNext()) {
				task = iterator.next();
				if (Integer.parseInt(task.getFlashInfo().getGameId()) == taskId) {
					isOngoingTask = true;
					if (task.mStatus.byteValue() == 6
							|| task.mStatus.byteValue() == 5
							|| task.mStatus.byteValue() == 4) {
						task.mStatus = (byte) 0;
						task.addObserver(this);
						mDBHelper.insertDownloadInfo(task.getDownloadInfo());
						mTaskManager.addTask(task);
						// The method returns right after this removal, so the iterator is never
						// advanced after the list has changed.
						mCancelTaskList.remove(task);
					}
					return task; 
				}
			}
		}
		return null;
	}
	
	/**
	 * Stops the background interaction first, then removes the task from the task manager. A task
	 * that was found is detached from this manager, reported with error code 1, persisted and
	 * moved to the cancel list. isOngoingTask is cleared even when no task matched.
	 */
	public DownloadTask cancelTask(int taskId) {
		Logger.d(TAG, "cancelTask id = " + taskId);
		mDownloadBgInteraction.cancel();
		DownloadTask task;
		synchronized (iSync) {
			task = mTaskManager.removeTask(taskId);
			if (task != null) {
				task.removeObserver(this);
				submitDownloadFailedInfo(task.getFlashInfo(), 1, null);
				
				mDBHelper.insertDownloadInfo(task.getDownloadInfo());

				synchronized (mCancelTaskList) {
					mCancelTaskList.add(task);
				}
			}
		}
		isOngoingTask = false;
		return task;
	}
	
	/**
	 * cancel current ongoing task
	 */
	public void cancelCurrentTask() {
		Logger.d(TAG, "cancelCurrentTask");
	}
	
	/**
	 * cancelTask does not change mOngoingTaskList itself, so the list can be iterated while its
	 * lock is held.
	 */
	public void cancelOngoingTask() {
		synchronized (mOngoingTaskList) {
			for (DownloadTask task : mOngoingTaskList) {
				cancelTask(task.getTaskId());
			}
		}
	}
	
	public void clearWaitingTaskList() {
		synchronized (mWaitingTaskList) {
			mWaitingTaskList.clear();
		}
	}
	
	/**
	 * Cancels the running tasks first, then drops the queued flashes, the cancel list and the
	 * not-completed list; the completed list is kept.
	 */
	public void cancelAllTask() {
		cancelOngoingTask();

		clearWaitingTaskList();

		synchronized (mCancelTaskList) {
			mCancelTaskList.clear();
		}
		synchronized (mNotCompletedTaskList) {
			mNotCompletedTaskList.clear();
		}
	}
	
	/**
	 * Splits flashFilePath + ".tmp" at the last slash: "/sdcard/x/a.swf" gives the directory
	 * "/sdcard/x/" and the file name "a.swf.tmp". With no slash, both stay null. The task
	 * downloads swfDownloadUrl, and addTask registers it only while its id is -1.
	 */
	public synchronized DownloadTask startDownloadMainFlashTask(TaskObserver observer, FlashInfo flashInfo) {
		Logger.d(TAG, "startDownloadMainFlashTask," + flashInfo);
		String path = null;
		String fileName = null;
		String allPath = new String(flashInfo.flashFilePath + ".tmp");
		if (allPath != null) {
			int pos =allPath.lastIndexOf('/');
			if (pos != -1) {
				path = allPath.substring(0, pos + 1);
				fileName = allPath.substring(pos + 1, allPath.length());
				
				Logger.d(TAG, "path : " + path);
				Logger.d(TAG, "fileName : " + fileName);
			}
		}
		FlashTrack.DownloadSwfOK(flashInfo.flashUrl, flashInfo.mainver);
		Logger.d(TAG,"[startDownloadMainFlashTask]----------------flashInfo.swfDownloadUrl:" + flashInfo.swfDownloadUrl);
		DownloadTask task = new DownloadTask(flashInfo.swfDownloadUrl, path);		
		task.addObserver(this);
		//IMTT game icon url process
		flashInfo.gameIconUrl = mDownloadBgInteraction.getFlashInfo().gameIconUrl;
		task.setFileName(fileName);
		task.setFlashInfo(flashInfo);
		addTask(task);
		mCurrentTask = task;
		
		return task;
	}
	
	/**
	 * Same as the overload above, but downloads the given url instead of swfDownloadUrl;
	 * handleFlashDownloadData calls it with the response's sDownUrl.
	 */
	public DownloadTask startDownloadMainFlashTask(String url, TaskObserver observer, FlashInfo flashInfo) {
		String path = null;
		String fileName = null;
		String allPath = new String(flashInfo.flashFilePath + ".tmp");
		if (allPath != null) {
			int pos =allPath.lastIndexOf('/');
			if (pos != -1) {
				path = allPath.substring(0, pos + 1);
				fileName = allPath.substring(pos + 1, allPath.length());
					
				Logger.d(TAG, "path : " + path);
				Logger.d(TAG, "fileName : " + fileName);
			}
		}
		FlashTrack.DownloadSwfOK(flashInfo.flashUrl, flashInfo.mainver);
		Logger.d(TAG,"[startDownloadMainFlashTask]--------------url:" + url);
		DownloadTask task = new DownloadTask(url, path);		
		task.addObserver(this);
		//IMTT game icon url process
		flashInfo.gameIconUrl = mDownloadBgInteraction.getFlashInfo().gameIconUrl;
		
		task.setFileName(fileName);
		task.setFlashInfo(flashInfo);
		addTask(task);
		mCurrentTask = task;
		
		return task;
	}
	
	/**
	 * @param task
	 */
	@Override
	public void onTaskCreated(Task task) {
		Logger.d(TAG, "onTaskCreated()");
		for (TaskObserver observer : mTaskObserver) {
			observer.onTaskCreated(task);
		}
	}

	/**
	 * @param task
	 */
	@Override
	public void onTaskStarted(Task task) {
		Logger.d(TAG, "onTaskStarted()");
		
		DownloadTask dt = (DownloadTask)task;
		
		mDBHelper.insertDownloadInfo(dt.getDownloadInfo());
		mDBHelper.insertDownloadSize(String.valueOf(dt.getTaskId()), dt.getDownloadedSize(), dt.getTotalSize());
		for (TaskObserver observer : mTaskObserver) {
			observer.onTaskStarted(task);
		}
		synchronized (mOngoingTaskList) {
			mOngoingTaskList.add(dt);
		}
		synchronized (mCancelTaskList) {
			mCancelTaskList.remove(dt);
		}

		onStart();
	}

	/**
	 * @param task
	 */
	@Override
	public void onTaskProgress(Task task) {	
		for (TaskObserver observer : mTaskObserver) {
			observer.onTaskProgress(task);
		}
	}

	/**
	 * @param task
	 */
	@Override
	public void onTaskCompleted(Task task) {
		synchronized (task) {
			DownloadTask dt = (DownloadTask)task;
			Logger.d(TAG, "onTaskCompleted() , this is = "+dt.getFlashInfo().gameName  + " " +dt.getStatus() );
			// delete game id from ongoing list
			removeOngoingGameIdList(dt.getTaskId());
			
			mDBHelper.insertDownloadInfo(dt.getDownloadInfo());
			

			synchronized (mNotCompletedTaskList) {
				mNotCompletedTaskList.remove(dt);
			}
			synchronized (mOngoingTaskList) {
				mOngoingTaskList.remove(dt);
			}

			//add completed task list
			setCompleteTask(dt);
			if (mNeedNotification) {
				mDownloadMessageBoxManager.sendNotification(dt.getTaskId(), dt.getFlashInfo(), true);
			}

			FlashTrack.DownloadSwfOK(dt.getFlashInfo().flashUrl, dt.getFlashInfo().mainver);
			
				for (TaskObserver observer : mTaskObserver) {
					Logger.d(TAG, "observer = " + observer);
					observer.onTaskCompleted(task);
				}
				isOngoingTask = false;
				Logger.d(TAG, dt.getFlashInfo().gameName + "下载完成");
				Message msg = mDownloadHandler.obtainMessage(0, dt);
				mDownloadHandler.sendMessage(msg);
		}

	}

	/**
	 * @param task
	 */
	@Override
	public void onTaskFailed(Task task) {
		Logger.d(TAG, "onTaskFailed() - "  + ((DownloadTask)task).getFlashInfo().gameName + task.mStatus );
		if (task.getStatus() != 6 ) {
			Logger.e("StatisticsManager", "Worker - Task onTaskFailed." + "  in DownloadManager");
			String desc = "errorType:" + ((DownloadTask)task).getErrorDesc() + ";";
			submitDownloadFailedInfo(((DownloadTask)task).getFlashInfo(), 2, desc);
		}
		synchronized (task.mStatus) {
			DownloadTask dt = (DownloadTask)task;
			mDBHelper.insertDownloadInfo(dt.getDownloadInfo());
			removeOngoingGameIdList(dt.getTaskId());
			synchronized (mOngoingTaskList) {
				mOngoingTaskList.remove(dt);
			}

			synchronized (mCancelTaskList) {
				mCancelTaskList.add(dt);
			}
			
			if (mTaskObserver.size() != 0) {
					for (TaskObserver observer : mTaskObserver) {
						observer.onTaskFailed(task);
					}
			}
			isOngoingTask = false;
		}
	}
	
	/**
	 * Returns a snapshot copy, so callers can iterate it without holding the lock.
	 */
	public List<DownloadTask> getNotCompletedTaskList() {
		synchronized (mNotCompletedTaskList) {
			List<DownloadTask> list = new LinkedList<DownloadTask>(mNotCompletedTaskList);
			return list;
		}
	}
	
	public DownloadTask getOngoingTask(int taskId) {
		return mTaskManager.getOngoingTask(taskId);
	}
	
	/**
	 * check whether exist on going task
	 */
	public boolean hasTaskRunning() {
		return mTaskManager.hasTaskOngoing();
	}
	
	/**
	 * Checks the ongoing tasks only, comparing by flashUrl; flashUrl must not be null, because
	 * equals is called on it.
	 */
	public boolean isRunningTask(String flashUrl) {
		synchronized (mOngoingTaskList) {
			for (DownloadTask task : mOngoingTaskList) {
				if (task.getFlashInfo() != null && flashUrl.equals(task.getFlashInfo().flashUrl)) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * get the number of on going task
	 */
	public int getOngoingTaskCount() {
		return mTaskManager.getOngoingTaskCount();
	}

	/**
	 * change threadpool max thread count.
	 * 
	 * @param threshold count of max ongoing task
	 */
	public void changePoolThreshold(int threshold) {
		mTaskManager.setWorkerPoolSize(threshold);
	}
	
	/**
	 * Considers only tasks with status 0, 1 or 2. The first such task without flag bit 1 ends the
	 * search, and otherwise the last one with the bit is kept. For statuses [0 flag 1, 4, 1 flag
	 * 1, 2 flag 0], the scan picks the third task and stops at the fourth.
	 */
	public void checkResumedTask() {
		// find a task with the retry flag in mNotCompletedTaskList
		DownloadTask updateTask = null;
		synchronized (mNotCompletedTaskList) {
			for (DownloadTask task : mNotCompletedTaskList) {
				if (task.mStatus.byteValue() != 0 && task.mStatus.byteValue() != 1 && task
						.mStatus.byteValue() != 2) {
					continue;
				}
				if ((task.getFlag() & 1) != 1) {
					break;
				}
				updateTask = task;
			}
		}
		
		if (updateTask != null) {
			resumeTask(updateTask);
		}
	}
	
	/**
	 * 有网络，恢复网络未连接时的任务
	 */
	public void resumePreviousTask() {
		synchronized (mNotCompletedTaskList) {
			for (DownloadTask task : mNotCompletedTaskList) {
				if ((task.mStatus.byteValue() != 0 && task.mStatus.byteValue() != 1 && task
						.mStatus.byteValue() != 2)) {
					continue;
				} else {
					task.setFlag(task.getFlag() | 2);
					task.mStatus = (byte) 6;
					resumeTask(task);
				}
			}
		}
	}
	
	/**
	 * Looks at the not-completed list by URL, whatever the task's actual state; TextUtils.equals
	 * treats two nulls as equal.
	 */
	public boolean isOnGoing(String url) {
		synchronized (mNotCompletedTaskList) {
			for (DownloadTask task : mNotCompletedTaskList) {
				if (TextUtils.equals(task.getTaskUrl(), url)) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * The same object is never added twice. A different task with the same id replaces the old
	 * entry, and the method returns right after the removal, so the for-each loop does not
	 * continue over the changed list.
	 */
	public void setCompleteTask(DownloadTask dt) {
		synchronized (mCompletedTaskList) {
			if (!mCompletedTaskList.contains(dt)) {
				for (DownloadTask task: mCompletedTaskList) {
					if (task.getTaskId() == dt.getTaskId()) {
						mCompletedTaskList.remove(task);
						mCompletedTaskList.add(dt);
						return;
					}
				}
				mCompletedTaskList.add(dt);
			}
		}
	}
	
	public DownloadTask getCompleteTask(int taskId) {
		synchronized (mCompletedTaskList) {
			Iterator<DownloadTask> iterator = mCompletedTaskList.iterator();
			DownloadTask task;
			while(iterator.hasNext()) {
				task = iterator.next();
				if (task.getTaskId() == taskId) {
					return task;
				}
			}
			return null;
		}
	}
	
	/**
	 * Despite the parameter name, it matches getTaskId, which addTask set from the game id.
	 */
	public DownloadTask getTask(int gameId) {
		synchronized (mNotCompletedTaskList) {
			Iterator<DownloadTask> iterator = mNotCompletedTaskList.iterator();
			DownloadTask task;
			while(iterator.hasNext()) {
				task = iterator.next();
				if (task.getTaskId() == gameId) {
					return task;
				}
			}
			return null;
		}
	}
	
	/**
	 * Searches the not-completed list first and then the ongoing list, returning the first task
	 * whose URL matches.
	 */
	public DownloadTask getTask(String url) {
		synchronized (mNotCompletedTaskList) {
			Iterator<DownloadTask> iterator = mNotCompletedTaskList.iterator();
			DownloadTask task;
			while(iterator.hasNext()) {
				task = iterator.next();
				if (TextUtils.equals(task.getTaskUrl(), url)) {
					return task;
				}
			}
			
		}
		synchronized (mOngoingTaskList) {
			Iterator<DownloadTask> iterator = mOngoingTaskList.iterator();
			DownloadTask task;
			while(iterator.hasNext()) {
				task = iterator.next();
				if (TextUtils.equals(task.getTaskUrl(), url)) {
					return task;
				}
			}
			
		}
		return null;
	}

	/**
	 * Raises isLiveThread only when the task manager has a running task and the flag is not
	 * already set.
	 */
	protected void onStart() {
		if (hasTaskRunning() && !isLiveThread) {
			isLiveThread = true;
		}
	}

	protected void onStop() {
		isLiveThread = false;
	}

	/**
	 * The local mDBHelper hides the field and points at the game_info table; a non-numeric id
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	public void setGameIcon(byte[] icon, String id) {
		GameInfoTableManager mDBHelper = (GameInfoTableManager)((DBManager)AppEngine.getInstance().getManager((byte) 4)).getTableManager("game_info");
		mDBHelper.insertIcon(Integer.valueOf(id), icon);
	}
	
	/**
	 * Reads the FlashInfo stored by addTask or handleFlashDownloadData, keyed by the task id as a
	 * string.
	 */
	public FlashInfo getFlashInfo(int taskId) {
		return mDBHelper.queryFlashInfo(String.valueOf(taskId));
	}
	
	public List<DownloadTask> getCancelTaskList() {
		synchronized (mCancelTaskList) {
			List<DownloadTask> list = new LinkedList<DownloadTask>(mCancelTaskList);
			return list;
		}
	}
	public DownloadMessageBoxManager getDownloadMessageBoxManager() {
		return mDownloadMessageBoxManager;
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds this manager. Every exception in handleMessage is caught and only logged.
	 */
	private Handler	mDownloadHandler					= new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_TYPE_PLAY_SWF_IMMEDIATELY:
				    DownloadTask dt = (DownloadTask) msg.obj;
				    
				    // A shortcut is created only when the flash was not launched with the shortcut
				    // action and its iconConfig is 2.
				    if (!"com.garbelix.ledou.action.SHORTCUT".equals(dt.getFlashInfo().actionName) &&
							dt.getFlashInfo().iconConfig == 2) {
					ShortcutInstaller.createFlashShortCut(AppEngine.getInstance().getContext(), dt.getFlashInfo());
				    }
					break;
				case MSG_TYPE_START_DOWNLOAD:
					Logger.d(TAG, "MSG_TYPE_START_DOWNLOAD");
					
					FlashInfo flashinfo = (FlashInfo) msg.obj;
					initDownload(flashinfo);
					break;
				case MSG_TYPE_DOWNLOAD_FLASH:
					// remove thread
					mDownloadThread = null;
					Logger.i(TAG, "[mHandler]MSG_TYPE_DOWNLOAD_FLASH");
					byte[] returndata = msg.getData().getByteArray(BOUNDLE_DATA_KEY_DOWNLOAD_FLASH);
					try {
						handleFlashDownloadData(returndata);
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case MSG_TYPE_NETWORK_CONNECT_FAILED :
					Logger.i(TAG, "[mHandler]MSG_TYPE_NETWORK_CONNECT_FAILED");
					// The if has no braces, so only the forwarding is conditional and
					// isOngoingTask is always cleared. The message is copied with Message.obtain
					// because the Handler recycles the original after dispatch.
					if (mRefreshDownloadStatusHandler != null) 
						mRefreshDownloadStatusHandler.sendMessage(Message.obtain(msg));
						isOngoingTask = false;  
					break;
				case MSG_DWNLOAD_MAINSWF:
					// download main swf
					
					Logger.d(TAG, ""+ (String)msg.obj);
					
					if (mRefreshDownloadStatusHandler != null) {
						// Only obj is copied, so the forwarded message carries what = 0.
						Message msg1 = mRefreshDownloadStatusHandler.obtainMessage();
						msg1.obj = msg.obj;
						mRefreshDownloadStatusHandler.sendMessage(msg1);
					}
					break;
				// Collects everything that cannot proceed into mFailedFiTaskList and sends a
				// failure notification for each item. That covers the flash being prepared, the
				// current task unless its status is 3, and every queued flash. It then hides the
				// float window, forgets mFlashInfo and empties the waiting queue.
				case MSG_TYPE_NETWORK_NOCONNECT :
					Logger.i(TAG, "MSG_TYPE_NETWORK_NOCONNECT  " + isOngoingTask);
					
					//remove float win
					mFloatWinManager.sendFloatWinMsg(10);
					
					if (mDownloadThread != null) {
						mFailedFiTaskList.add(mFlashInfo);
						mDownloadMessageBoxManager.sendNotification(Integer.parseInt(CommonUtils.findGameId(mFlashInfo.fastLinkUrl)), mFlashInfo, false);
						
						mDownloadThread = null;
					}
					if (mCurrentTask != null && mCurrentTask.getStatus() != 3) {
						mFailedFiTaskList.add(mFlashInfo);
						
						mDownloadMessageBoxManager.sendNotification(mCurrentTask.getTaskId(), mCurrentTask.getFlashInfo(), false);
					} 
					Logger.d("alex", "mWaitingTaskList.size = "+mWaitingTaskList.size());
					Logger.d("alex", "mWaitingTaskList.isEmpty = "+mWaitingTaskList.isEmpty());
					synchronized (mWaitingTaskList) {
						if (!mWaitingTaskList.isEmpty()) {
							for (FlashInfo fi : mWaitingTaskList) {
								
								mFailedFiTaskList.add(fi);
								// A non-numeric game id throws here; the outer catch logs it, and
								// the rest of this case, including the queue clearing, is skipped.
								mDownloadMessageBoxManager.sendNotification(Integer.parseInt(fi.getGameId()), fi, false);

							}
						}
					}
					
					mFloatWinManager.sendFloatWinMsg(10);
					mFlashInfo = null;
					clearWaitingTaskList();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Logger.e(TAG, "" + e.toString());
			}
		}
	};
	
	/**
	 * Sets the game id from the flash URL and replaces a null GUID with an empty string. An empty
	 * URL is only logged and leaves isOngoingTask unchanged; otherwise the file path is computed,
	 * the directories are created, the flag is set and the background request starts.
	 */
	private synchronized void initDownload(FlashInfo flashInfo) {
		Logger.i(TAG,"plugin version:" + AppInfo.appFormatVersion() + " view instance:" + this);
		mFlashTempPath = DOWNLOAD_TEMP_PATH;

		Logger.d(TAG, "flashInfo = " + flashInfo);
		if (flashInfo != null) {
			mFlashInfo = flashInfo;
			mFlashInfo.gameId = FlashInfo.getId(mFlashInfo.flashUrl);
			if (mFlashInfo.GUID == null) {
				mFlashInfo.GUID = "";
				Logger.d("QUID", mFlashInfo.GUID);
			}
			if (TextUtils.isEmpty(mFlashInfo.flashUrl)) {
				Logger.d(TAG, "[FlashPluginView]mFlashSrcUrl is null or empty, mFlashSrcUrl:" + mFlashInfo.flashUrl);
			} else {
				mFlashInfo.flashFilePath = calcPath(mFlashInfo.flashUrl);	
				
				ensurePath();
				isOngoingTask = true;
				Logger.d(TAG, "need download");
				mDownloadBgInteraction.initDownload(mFlashInfo, mRefreshDownloadStatusHandler);
			}
		}
	}
	
	/**
	 * mkdir creates only the last level of the temp path, while mkdirs creates the whole save
	 * path; both results are ignored.
	 */
	private void ensurePath() {
		// 创建目标目录
		File subpath = new File(mFlashTempPath);
		if (!subpath.exists()) {
			subpath.mkdir();
		}
		File savepath = new File(mFlashDownPath);
		if (!savepath.exists()) {
			savepath.mkdirs();
		}
	}

	public String calcPath(String url) {
		Logger.d(TAG, "[calcPath]--------------------url:" +url);
		String savedFileNme = null;
		if (TextUtils.isEmpty(url)) {
			Logger.w(TAG, "[calcPath]url is null or empty, url:" + url);
		} else if (url.startsWith("http")) {
			savedFileNme = mFlashDownPath + String.valueOf(url.hashCode()) + ".swf";
		} else {
			savedFileNme = mFlashDownPath + url.replaceAll(":", "_").replaceAll("/", "_");
			Logger.d(TAG,"calPath result = " + savedFileNme);
		}
		
		return savedFileNme;
	}
	
	/**
	 * The first four bytes give, big-endian, the length of the packet including those four bytes.
	 * For the header 00 00 00 40 the first 64 bytes are decoded and any trailing bytes are
	 * ignored. Decode and extraction failures are only logged, which leaves an empty FlashFileRsp.
	 */
	private void handleFlashDownloadData(byte[] returndata) throws IOException {
		mFlashFileRsp = new FlashFileRsp();
		UniPacket mmUniPacket = new UniPacket();
		mmUniPacket.setEncodeName("UTF-8");
		byte[] returnchange = null;
		
		int wuplength = 0;
		
		// the first four bytes hold the packet length, big-endian
		if (returndata == null || returndata.length < 4) {
			throw new IOException("flash download data too short");
		}
		byte[] lengthBytes=new byte[4];
		lengthBytes[0]=returndata[0];
		lengthBytes[1]=returndata[1];
		lengthBytes[2]=returndata[2];
		lengthBytes[3]=returndata[3];
		wuplength = getInt(lengthBytes, false);
		Logger.i(TAG, "[handleFlashDownloadData]wuplength:" + wuplength);
		// A negative length, which is a header with its top bit set, or one longer than the
		// received data is rejected before any copy.
		if (wuplength < 0 || wuplength > returndata.length) {
			throw new IOException("invalid packet length: " + wuplength);
		}
		returnchange = new byte[wuplength];
		for (int i = 0; i < wuplength; i++) {
			returnchange[i] = returndata[i];
		}
		try {
			mmUniPacket.decode(returnchange);
		} catch (Exception e) {
			Logger.e(TAG, "[handleFlashDownloadData]IOException--1:"
					+ e.getMessage());
		}
		String funcname = mmUniPacket.getFuncName();
		Logger.i(TAG, "[handleFlashDownloadData]funcname:" + funcname);
		try {
			mFlashFileRsp = (FlashFileRsp) mmUniPacket.getByClass("rsp",
					mFlashFileRsp);
		} catch (ObjectCreateException e) {
			Logger.e(TAG, "[handleFlashDownloadData]ObjectCreateException--2:"
					+ e.getMessage());
		}
		
		Logger.d(TAG, "mFlashFileRsp.sFileUrl = " + mFlashFileRsp.sFileUrl);
		Logger.d(TAG, "mFlashFileRsp.sFileName = " + mFlashFileRsp.sGameName);
		Logger.d(TAG, "mFlashFileRsp.sFileIconUrl = " + mFlashFileRsp.sGameIcon);
		
		//name
		if (mFlashFileRsp.sGameName != null) {
			mGameName = mFlashFileRsp.sGameName;
			// Line breaks are stripped from the game name.
			mGameName = mGameName.replace("\n", "");	
		} else {
			Logger.d(TAG, "mGameName is null");
			mGameName = " ";
		}
		// The icon URL is overwritten even when the response has no file URL.
		mFlashInfo.gameIconUrl = mFlashFileRsp.sGameIcon;
		// 判断文件地址是否为空
		if (TextUtils.isEmpty(mFlashFileRsp.sFileUrl)) {
			Toast.makeText(AppEngine.getInstance().getContext(), ERROR_INFO_UPDATE_MAIN_RES_FAILED,
					Toast.LENGTH_SHORT).show();
		} else {
			FlashTrack.DownloadImttDataOk(mFlashFileRsp.sFileUrl, mFlashFileRsp.isEncrypt, mFlashFileRsp.sKey,
					mFlashFileRsp.sPos, calcPath(mFlashFileRsp.sFileUrl), mFlashFileRsp.iMaxAge + mFlashFileRsp.iCurrTime, mFlashFileRsp.iVersion);
			
			String dwnstr = mFlashFileRsp.sDownUrl;
			Logger.i(TAG, "[handleFlashDownloadData]mFlashFileRsp.sDownUrl: "+dwnstr);
			// With no separate download URL, the file data in the response is written straight to
			// flashFilePath. Otherwise the FlashInfo is persisted and a DownloadTask for sDownUrl
			// takes over.
			if (TextUtils.isEmpty(dwnstr)) {
				Logger.i(TAG, "[handleFlashDownloadData]http download");
				byte[] buffer = mFlashFileRsp.vFileData;
				Logger.i(TAG, "@robin, mFlashFileRsp.isEncrypt = "
						+ mFlashFileRsp.isEncrypt);
				
				try {
					FileOutputStream fos = new FileOutputStream(mFlashInfo.flashFilePath);
					fos.write(buffer);
					fos.flush();
				} catch (Exception e) {
					Logger.e(TAG, "[handleFlashDownloadData]Exception--5:" + e.getMessage());
					return;
				}

				FlashTrack.DownloadSwfOK(mFlashInfo.flashUrl, mFlashInfo.mainver);
	
			} else {
				try {
					Logger.d(TAG,"mFlashFileRsp.sDownUrl=" + mFlashFileRsp.sDownUrl + "\tmFlashFilePath = " + mFlashInfo.flashFilePath);
					mDBHelper.insertFlashInfo(mFlashInfo);
					
					mCurrentTask = startDownloadMainFlashTask(mFlashFileRsp.sDownUrl, null, mFlashInfo);
				} catch (IllegalArgumentException e) {
					Logger.e(TAG, "[handleFlashDownloadData]Exception--6:" + e.getMessage());
					e.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * Combines up to four bytes into an int. When asc is false the first byte is the most
	 * significant; when it is true the last byte is. For {0x01, 0x02} that gives 258 or 513, and
	 * an empty array gives 0.
	 */
	public static final int getInt(byte[] buf, boolean asc) {
		if (buf == null) {
			throw new IllegalArgumentException("byte array is null!");
		}
		if (buf.length > 4) {
			throw new IllegalArgumentException("byte array size > 4 !");
		}
		int r = 0;
		if (asc)
			for (int i = buf.length - 1; i >= 0; i--) {
				r <<= 8;
				r |= (buf[i] & 0x000000ff);
			}
		else
			for (int i = 0; i < buf.length; i++) {
				r <<= 8;
				r |= (buf[i] & 0x000000ff);
			}

		return r;
	}

	/**
	 * Matches the FlashInfo's gameId string against the decimal form of taskId.
	 */
	public FlashInfo getFlashInfoFromeCompleteList(int taskId) {
		synchronized (mCompletedTaskList) {
			for (DownloadTask dt: mCompletedTaskList) {
				Logger.d(TAG, "Complete flashinfo = "  + dt.getFlashInfo());
				
				if (dt != null && dt.getFlashInfo().gameId.equals(String.valueOf(taskId))) {
					return dt.getFlashInfo();
				}
				
			}
			return null;
		}
	}
	
	/**
	 * Looks up flashes recorded by the no-connect case, again by gameId string.
	 */
	public FlashInfo getFlashInfoFromeFailedList(int taskId) {
		synchronized (mFailedFiTaskList) {
			Iterator<FlashInfo> iterator = mFailedFiTaskList.iterator();
			FlashInfo fi;
			while(iterator.hasNext()) {
				fi = iterator.next();
				Logger.d(TAG, "taskId = "  + taskId + "Failed flashinfo = "  + fi);
				if (fi != null && fi.gameId.equals(String.valueOf(taskId))) 
					return fi;
			}
			return null;
		}
	}
	
	public void setFullScreenFlashInfo(FlashInfo info) {
		mFullScreenFlashInfo = info;
	}
	
	public FlashInfo getFullScreenFlashInfo() {
		return mFullScreenFlashInfo;
	}
	
	public int getDownloadType() {
		return this.downloadType;
	}
	
	public String FullScreenGameId = null;

	@Override
	public byte managerId() {
		// The IManager id for this manager; other managers here are fetched from AppEngine by byte
		// ids 1, 4 and 9.
		return 6;
	}

	/**
	 * Looks up the statistics manager again on every call and skips the report when it is absent.
	 * cancelTask passes error code 1 and onTaskFailed passes 2.
	 */
	private void submitDownloadFailedInfo(FlashInfo flashInfo, int errorCode, String desc) {
		mStatisticsManager = (StatisticsManager)AppEngine.getInstance()
        .getManager((byte) 1);
		if (mStatisticsManager != null) {
			mStatisticsManager.submitDownloadFailedInfo(flashInfo, errorCode, desc);
		}
	}
}
