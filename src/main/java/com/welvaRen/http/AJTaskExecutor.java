package com.welvaRen.http;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AJTaskExecutor {

	private BlockingQueue<Runnable> queue;
	protected ConnectivityManager manager;
	private ThreadPoolExecutor executor;
	/**
	 * Up to 3 threads stay alive; idle threads beyond that end after KEEP_ALIVE seconds.
	 */
	private static final int CORE_POOL_SIZE = 3; // 线程池维护线程的最少数量
	private static final int MAX_POOL_SIZE = 5; // 线程池维护线程的最大数量
	private static final int KEEP_ALIVE = 3; // 线程池维护线程所允许的空闲时间
	protected Context ctx;

	public AJTaskExecutor(Context _ctx) {
		// A PriorityBlockingQueue has no size limit, so the pool never grows past CORE_POOL_SIZE
		// and DiscardOldestPolicy is not triggered by capacity. Queued items must be Comparable,
		// or offering them fails.
		queue = new PriorityBlockingQueue<Runnable>(MAX_POOL_SIZE);
		executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, queue, new ThreadPoolExecutor.DiscardOldestPolicy());
		this.ctx = _ctx;
	}

	public void execute(AJTask<?> task) {
		executor.execute(task);
	}
	
	public void execute(Thread t){
		executor.execute(t);
	}

	public void shutdown() {
		// Interrupts running tasks and drops queued ones.
		executor.shutdownNow();
	}

}
