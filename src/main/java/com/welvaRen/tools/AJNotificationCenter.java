/*
 * Keeps a list of name, target and method-name observers and, on PostNotification, reflectively
 * calls each matching target's one-parameter method with a new AJNotification holding the payload.
 * Entries stay in registration order and duplicates are allowed, so registering the same pair
 * twice makes it fire twice. Removal compares targets by identity.
 */
package com.welvaRen.tools;

import java.lang.reflect.Method;
import java.util.Vector;

public class AJNotificationCenter {
	private static AJNotificationCenter sDefaultCenter = null;
	
	private Vector<Notification> m_notificationMap = new Vector<Notification>();
	
	static class Notification
	{
		public String name;
		public Object target;
		public String selector;
	}
	
	/**
	 * Creates the shared center on first use.
	 */
	static public AJNotificationCenter DefaultCenter()
	{
		if(sDefaultCenter == null)
		{
			sDefaultCenter = new AJNotificationCenter();
		}
		return sDefaultCenter;
	}
	
	public void AddObserver(String notificationName, Object target, String selector)
	{
		Notification notification = new Notification();
		notification.target = target;
		notification.selector = selector;
		notification.name = notificationName;
		m_notificationMap.add(notification);
	}
	
	public void RemoveObserver(Object target, String notificationName)
	{
		int i = 0;
		// i advances only when nothing is removed, because removal shifts the next entry into slot
		// i.
		while(i < m_notificationMap.size())
		{
			Notification notification = m_notificationMap.get(i);
			// a null name removes every observation of the target
			if((notificationName == null || notification.name.equals(notificationName))
			   && notification.target == target)
			{
				m_notificationMap.remove(i);
			}
			else
			{
				i++;
			}
		}
	}
	
	public void RemoveObserver(Object target)
	{
		RemoveObserver(target, null);
	}
	
	public void PostNotification(String notificationName, Object info)
	{
		// size() is re-read each pass, so an observer added during a callback is reached in this
		// same post.
		for(int i = 0; i < m_notificationMap.size(); i++)
		{
			Notification notification = m_notificationMap.get(i);
			if(notification.name.equals(notificationName))
			{
				Class[] arg = {AJNotification.class};
				try {
					// The method must be declared on the target's own class with exactly an
					// AJNotification parameter; inherited methods are not found. Any failure is
					// printed and skipped so later observers still run.
					Method method = notification.target.getClass().getDeclaredMethod(notification.selector, arg);
					method.setAccessible(true);
					AJNotification noti = new AJNotification();
					noti.SetUserInfo(info);
					method.invoke(notification.target, noti);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
