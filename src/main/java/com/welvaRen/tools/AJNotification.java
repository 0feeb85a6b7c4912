/*
 * Carries one arbitrary payload object to the methods called by AJNotificationCenter.
 */
package com.welvaRen.tools;

public class AJNotification {
	private Object m_info = null;
	
	public void SetUserInfo(Object info)
	{
		m_info = info;
	}
	
	public Object GetUserInfo()
	{
		return m_info;
	}
}
