/*
 * Base for background jobs that can run either on an executor as a Runnable or directly as a
 * Callable. Subclasses supply get(), and call reports success or failure to the optional listener.
 */
package com.welvaRen.http;

import java.util.concurrent.Callable;

public abstract class AJTask<V> implements Callable<V>, Runnable {
	protected AJTaskListener listener;
	public boolean cancelConnect;
	public AJTask(AJTaskListener listener){
		this.listener=listener;
	}
	
	@Override
	public void run() {
		try {
			// The value that call returns is discarded here, so when run is used, results reach
			// callers only through the listener.
			call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public V call() throws Exception {
		V obj;
		try{
			obj=get();
		}catch(Throwable ex){
			if(listener!=null) {
				listener.taskFailed(this, cancelConnect, ex);
			}
			return null;
		}
		if(listener!=null) {
			listener.taskCompleted(this, obj);
		}
		return obj;
	}
	/**
	 * 获取数据
	 */
	public abstract V get() throws Exception ;
}
