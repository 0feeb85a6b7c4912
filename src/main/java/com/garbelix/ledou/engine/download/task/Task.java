/*
 * Base class for the download and WUP work units. Subclasses set mStatus and call the notify
 * methods from whatever thread runs them. Each notify walks a snapshot of the observer list, so a
 * callback can add or remove observers without disturbing the walk in progress.
 */
package com.garbelix.ledou.engine.download.task;

import java.util.LinkedList;
import java.util.List;

/**
 * A piece of network work that reports its state to its observers.
 * mStatus: 0 new, 1 started, 2 running, 3 done, 5 failed, 6 stopped by the user, 7 stopping.
 */
public abstract class Task implements Runnable {
	protected static final byte STATUS_NEW = 0;
	protected static final byte STATUS_STARTED = 1;
	protected static final byte STATUS_RUNNING = 2;
	protected static final byte STATUS_COMPLETED = 3;
	protected static final byte STATUS_FAILED = 5;
	protected static final byte STATUS_CANCELLED = 6;

	// boxed, because callers lock on it
	public volatile Byte mStatus = STATUS_NEW;
	public byte mTaskType;

	/**
	 * Guarded by its own lock. addObserver refuses duplicates, so each observer hears each event
	 * once.
	 */
	private List<TaskObserver> mObservers = new LinkedList<TaskObserver>();

	public int getStatus() {
		return mStatus.byteValue();
	}

	public void addObserver(TaskObserver observer) {
		synchronized (mObservers) {
			if (!mObservers.contains(observer)) {
				mObservers.add(observer);
			}
		}
	}

	public void removeObserver(TaskObserver observer) {
		synchronized (mObservers) {
			mObservers.remove(observer);
		}
	}

	/**
	 * Copies the list under the lock so callbacks run without holding it. An observer added during
	 * a notification first hears the next event.
	 */
	private TaskObserver[] observers() {
		synchronized (mObservers) {
			return mObservers.toArray(new TaskObserver[mObservers.size()]);
		}
	}

	protected void notifyStarted() {
		for (TaskObserver observer : observers()) {
			observer.onTaskStarted(this);
		}
	}

	protected void notifyProgress() {
		for (TaskObserver observer : observers()) {
			observer.onTaskProgress(this);
		}
	}

	protected void notifyCompleted() {
		for (TaskObserver observer : observers()) {
			observer.onTaskCompleted(this);
		}
	}

	protected void notifyFailed() {
		for (TaskObserver observer : observers()) {
			observer.onTaskFailed(this);
		}
	}
}
