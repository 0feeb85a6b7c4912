/*
 * Runs DownloadTasks on a ThreadPoolExecutor and keeps mTasks, a map from each ongoing task to the
 * job queued for it, guarded by locking on the map. addTask registers the job and queues it, and
 * the job takes itself out in finally once the task's run returns. removeTask either pulls a job
 * still waiting in the queue or cancels a download that is running. The lookup and count methods
 * read the same map, so a task counts as ongoing both while it waits and while it runs.
 */
package com.garbelix.ledou.engine.download;

import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.download.task.DownloadTask;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The worker pool that runs DownloadManager's tasks. A task counts as ongoing from addTask until
 * its run ends or removeTask takes it out. A task that fails without reaching the server is
 * reported to DownloadManager as MSG_TYPE_NETWORK_NOCONNECT.
 */
public class DownloadTaskManager {
	private static final int DEFAULT_POOL_SIZE = 1;

	/**
	 * Starts with one worker, so downloads run one at a time in the order they were added. The
	 * unbounded queue holds the rest, and setWorkerPoolSize can widen the pool.
	 */
	private ThreadPoolExecutor mPool;
	// task -> the job queued for it
	private final Map<DownloadTask, Runnable> mTasks = new LinkedHashMap<DownloadTask, Runnable>();

	public DownloadTaskManager() {
		mPool = new ThreadPoolExecutor(DEFAULT_POOL_SIZE, DEFAULT_POOL_SIZE, 0, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
	}

	public void addTask(final DownloadTask task) {
		Runnable job = new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					synchronized (mTasks) {
						// The identity check stops an old job from removing a newer entry. If the
						// task was removed and added again, the map holds the new job, and the old
						// job leaves it alone.
						if (mTasks.get(task) == this) {
							mTasks.remove(task);
						}
					}
				}
				// This runs after the map update, so when the handler sees
				// MSG_TYPE_NETWORK_NOCONNECT the task no longer counts as ongoing. The manager
				// fetched by id 6 is cast to DownloadManager.
				if (task.getStatus() == 5 && task.isNoConnection()) {
					DownloadManager manager = (DownloadManager) AppEngine.getInstance().getManager((byte) 6);
					manager.getDownloadHandler().sendEmptyMessage(DownloadManager.MSG_TYPE_NETWORK_NOCONNECT);
				}
			}
		};
		// The entry goes in before execute, so a job that starts at once finds itself in the map
		// to remove.
		synchronized (mTasks) {
			mTasks.put(task, job);
		}
		mPool.execute(job);
	}

	/**
	 * Takes the task out of the pool: a waiting one gets status 6 at once, a running one status 7
	 * until its thread stops and reports 6.
	 */
	public DownloadTask removeTask(int taskId) {
		DownloadTask task = null;
		Runnable job = null;
		synchronized (mTasks) {
			Iterator<Map.Entry<DownloadTask, Runnable>> iterator = mTasks.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<DownloadTask, Runnable> entry = iterator.next();
				if (entry.getKey().getTaskId() == taskId) {
					task = entry.getKey();
					job = entry.getValue();
					iterator.remove();
					break;
				}
			}
		}
		if (task != null) {
			// ThreadPoolExecutor.remove succeeds only while the job still waits in the queue. Once
			// a worker has taken the job it returns false, and the download is stopped through
			// cancel instead.
			if (mPool.remove(job)) {
				task.mStatus = (byte) 6;
			} else {
				task.mStatus = (byte) 7;
				task.cancel();
			}
		}
		return task;
	}

	/**
	 * A linear scan by id that returns the first match in add order, or null.
	 */
	public DownloadTask getOngoingTask(int taskId) {
		synchronized (mTasks) {
			for (DownloadTask task : mTasks.keySet()) {
				if (task.getTaskId() == taskId) {
					return task;
				}
			}
			return null;
		}
	}

	public boolean hasTaskOngoing() {
		synchronized (mTasks) {
			return !mTasks.isEmpty();
		}
	}

	public int getOngoingTaskCount() {
		synchronized (mTasks) {
			return mTasks.size();
		}
	}

	/**
	 * The order keeps the core size from ever exceeding the maximum, which ThreadPoolExecutor
	 * rejects. Going from 1 to 3 raises the maximum first; going from 3 to 1 lowers the core
	 * first.
	 */
	public void setWorkerPoolSize(int size) {
		if (size > mPool.getMaximumPoolSize()) {
			mPool.setMaximumPoolSize(size);
			mPool.setCorePoolSize(size);
		} else {
			mPool.setCorePoolSize(size);
			mPool.setMaximumPoolSize(size);
		}
	}
}
