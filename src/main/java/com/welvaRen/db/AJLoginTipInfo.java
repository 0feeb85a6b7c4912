/*
 * Plain holder for one row read from the LoginTip table.
 */
package com.welvaRen.db;

public class AJLoginTipInfo {
	public long m_tipID;
	public int m_pressedTimes;
	public long m_Uin;
	public long m_expiredTime;
}
