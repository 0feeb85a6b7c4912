/*
 * Keeps a stack of the app's BaseActivity objects in an ArrayList whose end is the top, so lookups
 * count positions backwards from the end. Every method is synchronized on the manager, so each
 * call sees the list in one consistent state.
 */
package com.garbelix.ledou.ui;

import com.garbelix.ledou.engine.IManager;
import com.garbelix.ledou.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live BaseActivity objects in the order they came to the front: the last one resumed is on
 * top. BaseActivity pushes itself on each resume and removes itself when destroyed.
 */
public class ActivityManager implements IManager {

	private final List<BaseActivity> mActivities = new ArrayList<BaseActivity>();

	@Override
	public byte managerId() {
		return IManager.ACTIVITY_ID;
	}

	/**
	 * Puts the activity on top; an activity already held moves there.
	 */
	public synchronized void pushActivity(BaseActivity activity) {
		// Removing first keeps each activity in the list once: pushing A, then B, then A again
		// leaves B, A, with A on top.
		mActivities.remove(activity);
		mActivities.add(activity);
	}

	public synchronized void removeActivity(BaseActivity activity) {
		mActivities.remove(activity);
	}

	/**
	 * The activity on top, or null when none is held.
	 */
	public synchronized BaseActivity currentActivity() {
		return getActivityByPosition(0);
	}

	/**
	 * Position 0 is the top, 1 the one under it; null past the bottom.
	 */
	public synchronized BaseActivity getActivityByPosition(int position) {
		// With three activities held, position 0 maps to index 2 and position 2 to index 0.
		// Position 3, or any negative position, gives null.
		int index = mActivities.size() - 1 - position;
		return index >= 0 && position >= 0 ? mActivities.get(index) : null;
	}

	/**
	 * The topmost activity with this id, or null.
	 */
	public synchronized BaseActivity getActivity(byte id) {
		for (int i = mActivities.size() - 1; i >= 0; i--) {
			if (mActivities.get(i).activityId() == id) {
				return mActivities.get(i);
			}
		}
		return null;
	}

	public synchronized boolean containsActivity(byte id) {
		return getActivity(id) != null;
	}

	/**
	 * Finishes every held activity with this id and lets go of it.
	 */
	public synchronized void finishActivity(byte id) {
		// Walking from the end lets remove(i) shrink the list without skipping the next element to
		// check.
		for (int i = mActivities.size() - 1; i >= 0; i--) {
			BaseActivity activity = mActivities.get(i);
			if (activity.activityId() == id) {
				mActivities.remove(i);
				activity.finish();
			}
		}
	}

	/**
	 * True when the only activity held is one with this id.
	 */
	public synchronized boolean oneActivity(byte id) {
		// With two activities held, the answer is false even when both have this id.
		return mActivities.size() == 1 && mActivities.get(0).activityId() == id;
	}
}
