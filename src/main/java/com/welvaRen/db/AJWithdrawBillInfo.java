/*
 * Plain holder with public fields for an id, bill number, amount and money type.
 */
package com.welvaRen.db;

public class AJWithdrawBillInfo
{
	public int    m_id = 0;
	public String m_billNo = null;
	public long 		m_money;
	public long 		m_moneyType;
}
