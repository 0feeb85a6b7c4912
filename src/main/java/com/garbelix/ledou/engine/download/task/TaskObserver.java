/*
 * Callbacks for Task state changes, one per stage. onTaskFailed also receives cancelled download
 * tasks, whose status is then 6.
 */
package com.garbelix.ledou.engine.download.task;

/**
 * Receives the state changes of a Task. The calls come on the thread that runs the task.
 */
public interface TaskObserver {

	public void onTaskCreated(Task task);

	public void onTaskStarted(Task task);

	public void onTaskProgress(Task task);

	public void onTaskCompleted(Task task);

	public void onTaskFailed(Task task);
}
