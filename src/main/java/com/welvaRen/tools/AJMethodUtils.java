/*
 * Invokes a named method on a target object by reflection, either as soon as the handler's queue
 * reaches it or after a delay in seconds. Immediate calls post a CallMethod straight to
 * m_callHandler. Delayed calls wrap it in a CallMethodTimerTask on a shared Timer, whose thread
 * later posts the same message so the invocation still runs on the handler's thread. Each delayed
 * call gets an increasing id kept in m_MethodHashMap until the handler receives it or it is
 * cancelled. Lookup failures and exceptions from the called method are logged, not rethrown.
 */
package com.welvaRen.tools;

import android.os.Handler;
import android.os.Message;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AJMethodUtils {
	
	private static class CallMethod
	{
		public Object target;
		public String selector;
		public Object arg;
		/**
		 * Read by the handler, so a call whose timer task has already posted its message can still
		 * be suppressed.
		 */
		public boolean isCancelled;
		/**
		 * Stays 0 for immediate calls; delayed calls get the current sSequeceID.
		 */
		public int callID;
	}
	
	/**
	 * Incremented before each use, so the first delayed call gets id 1 and 0 is never handed out.
	 */
	private static int sSequeceID = 0;
	private static AJMethodUtils sInstance = null;	
	private Timer m_timer = null;
	/**
	 * Entries are removed once a call is delivered to the handler or cancelled.
	 */
	private ConcurrentHashMap<Integer, CallMethodTimerTask> m_MethodHashMap = new ConcurrentHashMap<Integer, CallMethodTimerTask>();
	
	/**
	 * @param target 需要调用该函数的目标对象
	 * @param selector 需要调用的函数名
	 */
	static public void performSelector(Object target, String selector)
	{
		performSelector(target, selector, null);
	}
	
	/**
	 * @param target 需要调用该函数的目标对象
	 * @param selector 需要调用的函数名
	 * @param arg 需要向被调用函数传入的对象参数，被调用函数的参数只能有一个
	 */
	static public void performSelector(Object target, String selector, Object arg)
	{
		CallMethod call = new CallMethod();
		call.target = target;
		call.selector = selector;
		call.arg = arg;
		call.isCancelled = false;
		
		Message msg = new Message();		
		msg.obj = call;
		GetInstance().m_callHandler.sendMessage(msg);
	}
	
	/**
	 * @param target 需要调用该函数的目标对象
	 * @param selector 需要调用的函数名
	 * @param delayTime 被调用函数的延迟时间，单位秒
	 * @return num 调用顺序id
	 */
	static public int sPerformSelector(Object target, String selector, float delayTime)
	{
		return GetInstance().performSelector(target, selector, null, delayTime);
	}
	
	/**
	 * @param target 需要调用该函数的目标对象
	 * @param selector 需要调用的函数名
	 * @param arg 需要向被调用函数传入的对象参数，被调用函数的参数只能有一个
	 * @param delayTime 被调用函数的延迟时间，单位秒
	 * @return num 调用顺序id
	 */
	static public int sPerformSelector(Object target, String selector, Object arg, float delayTime)
	{
		return GetInstance().performSelector(target, selector, arg, delayTime);			
	}
	
	/**
	 * @param callMethodID：被取消调用的函数的调用顺序ID
	 */
	static public void sCancelPerformSelector(int callMethodID)
	{
		GetInstance().CancelPerformSelector(callMethodID);
	}
	
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that first
	 * calls GetInstance, and every reflective call runs on that thread.
	 */
	private Handler m_callHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CallMethod call = (CallMethod)msg.obj;
			// Immediate calls carry callID 0, which never matches a stored id, so only delayed
			// entries are actually removed here.
			m_MethodHashMap.remove(call.callID);
			if(!call.isCancelled)
			{
				Class<?> cls = call.target.getClass();
				Method method = null;
				try {
					// With an argument, lookup uses its exact runtime class on the target's own
					// class, so a method taking a supertype or a primitive (int for an Integer
					// argument) is not found.
					if(call.arg != null)
					{
						Class[] arg = new Class[1];
						arg[0] = call.arg.getClass();
						method = cls.getDeclaredMethod(call.selector, arg);
						// Lets private methods of the target be invoked.
						method.setAccessible(true);
						method.invoke(call.target, call.arg);
					}
					else
					{
						try
						{
							// Without an argument, a miss on the target's class is retried one
							// level up, in the direct superclass only.
							method = cls.getDeclaredMethod(call.selector);
						}
						catch (NoSuchMethodException e)
						{
							// fall back to the direct superclass
							cls = cls.getSuperclass();
							if(cls!=null)
							{
								method = cls.getDeclaredMethod(call.selector);
							}
						}
						method.setAccessible(true);
						method.invoke(call.target);						
					}
				} catch (NoSuchMethodException e) {
					// Each failure is logged and swallowed; InvocationTargetException wraps
					// anything thrown by the invoked method itself.
					AJLog.e("AJMethodUtils", "can't find method:" + call.selector);
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					AJLog.e("AJMethodUtils", "can't call method:" + call.selector + "(IllegalArgumentException)");
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					AJLog.e("AJMethodUtils", "can't call method:" + call.selector + "(IllegalAccessException)");
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					AJLog.e("AJMethodUtils", "can't call method:" + call.selector + "(InvocationTargetException)");
					e.printStackTrace();
				}
			}
		}
	};
	
	private class CallMethodTimerTask extends TimerTask
	{
		private CallMethod m_methodObj = null;
		public CallMethodTimerTask(CallMethod methodObj)
		{
			m_methodObj = methodObj;
		}
		@Override
		public void run() {
			Message msg = new Message();
			msg.obj = m_methodObj;
			GetInstance().m_callHandler.sendMessage(msg);
		}
	}
	
	/**
	 * @param target 需要调用该函数的目标对象
	 * @param selector 需要调用的函数名
	 * @param arg 需要向被调用函数传入的对象参数，被调用函数的参数只能有一个
	 * @param delayTime 被调用函数的延迟时间，单位秒
	 * @return num 调用顺序id
	 */
	public int performSelector(Object target, String selector, Object arg, float delayTime)
	{
		CallMethod call = new CallMethod();
		call.target = target;
		call.selector = selector;
		call.arg = arg;
		call.isCancelled = false;
		CallMethodTimerTask task = new CallMethodTimerTask(call);
		// The Timer and its thread are created on the first delayed call and reused for all later
		// ones.
		if(m_timer == null) m_timer = new Timer();
		sSequeceID++;
		call.callID = sSequeceID;
		// Stored before scheduling, so even with zero delay the handler's removal cannot run ahead
		// of this put.
		m_MethodHashMap.put(sSequeceID, task);
		// Seconds to milliseconds with truncation: 1.5 becomes 1500, 0.0005 becomes 0; a negative
		// result makes Timer.schedule throw.
		m_timer.schedule(task, (long)(delayTime*1000));
		return sSequeceID;
	}
	
	/**
	 * @param callMethodID：被取消调用的函数的调用顺序ID
	 * @return 调用是否被成功取消
	 */
	public boolean CancelPerformSelector(int callMethodID)
	{
		boolean bRet = false;
		CallMethodTimerTask task = m_MethodHashMap.remove(callMethodID);
		if(task != null)
		{
			task.m_methodObj.isCancelled = true;
			bRet = task.cancel();
		}
		return bRet;
	}
	
	/**
	 * Creates the single instance on first use, so that caller's thread decides the handler's
	 * Looper.
	 */
	static public AJMethodUtils GetInstance()
	{
		if(sInstance == null)
		{
			sInstance = new AJMethodUtils();
		}		
		return sInstance;
	}
}
