package com.welvaRen.http;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.Comparator;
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
		// and DiscardOldestPolicy is not triggered by capacity. Comparable items are queued in
		// their natural order; items that cannot be compared are treated as equal.
		queue = new PriorityBlockingQueue<Runnable>(MAX_POOL_SIZE, new Comparator<Runnable>() {
			@SuppressWarnings("unchecked")
			@Override
			public int compare(Runnable a, Runnable b) {
				if (a instanceof Comparable && b instanceof Comparable) {
					try {
						return ((Comparable<Object>) a).compareTo(b);
					} catch (ClassCastException e) {
						return 0;
					}
				}
				return 0;
			}
		});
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
