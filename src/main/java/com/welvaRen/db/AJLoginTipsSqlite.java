/*
 * Keeps per-user login tip records in a LoginTip table: a tip ID, a pressed count, the user's Uin
 * and an expiry time. SaveLoginTip adds a row with PressedTimes 0, and UpdateLoginTip overwrites
 * that count. The two getters read rows back as AJLoginTipInfo objects, and DeleteLoginTip removes
 * them. Lookups match on tip ID and Uin, or on Uin alone. Each method opens the inherited
 * database, uses m_db and closes it, and one shared instance comes from GetInstance.
 */
package com.welvaRen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

public class AJLoginTipsSqlite extends AJSqliteBase
{
	private static AJLoginTipsSqlite sInstance = null;
	
	public static AJLoginTipsSqlite GetInstance()
	{
		if(sInstance == null)
		{
			sInstance = new AJLoginTipsSqlite();
		}
		return sInstance;
	}
	
	private boolean CreateTable()
	{
		boolean bResult = true;
		// Only SaveLoginTip and the two getters call this. The update and delete methods do not
		// create the table.
		String sql = "CREATE TABLE IF NOT EXISTS LoginTip (ID INTEGER PRIMARY KEY, "
			+ "TipID INTEGER, " 
			+ "PressedTimes INTEGER, "
			+ "Uin INTEGER, "
			+ "ExpiredTime INTEGER)";
    	try
    	{
    		m_db.execSQL(sql);
    	}
    	catch(SQLException ex)
    	{
    		bResult = false;
    		ex.printStackTrace();
    	}
		return bResult;
	}

	public int DeleteLoginTip(long tipID, long Uin)
	{
		int numDelete = -1;
		if(this.OpenDataBase())
		{
			// SQLite column names ignore case, so tipID matches the TipID column. For example, tip
			// 7 for Uin 1001 gives "tipID=7 and Uin=1001".
			String strValue = "tipID=" + Long.toString(tipID) 
					+ " and Uin=" + Long.toString(Uin);
    		try
    		{
    			numDelete = m_db.delete("LoginTip", strValue, null);
    		}
    		catch(SQLException ex)
    		{
    			ex.printStackTrace();
    		}
    		
    		this.CloseDataBase();
		}
		return numDelete;
	}
	
	public AJLoginTipInfo GetLoginTip(long tipID, long Uin)
	{
		AJLoginTipInfo tip = null;
		if(!this.OpenDataBase())
		{
			tip = null;
		}
		else
		{
			// The result is ignored. The call is there so that a first read on a new database
			// finds the table.
			CreateTable();
			tip = null;
			
			String[] col = {"TipID", "PressedTimes", "Uin", "ExpiredTime"};
			String strValue = "tipID=" + Long.toString(tipID) 
					+ " and Uin=" + Long.toString(Uin);
			
			Cursor cur = null;
			try {
				cur = m_db.query("LoginTip",col, strValue, null, null, null, null);
				
				// Only the first matching row is used. Cursor indices follow col, so 1 is
				// PressedTimes and 3 is ExpiredTime.
				if( cur.getCount() > 0 ) {
					cur.moveToFirst();
					tip = new AJLoginTipInfo();					
					tip.m_tipID = tipID;
					tip.m_Uin = Uin;
					tip.m_expiredTime = cur.getLong(3);
					tip.m_pressedTimes = cur.getInt(1);
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			} finally {
				if(cur != null) {
					cur.close();
				}
			}
			this.CloseDataBase();
		}
		return tip;
	}
	
	public AJLoginTipInfo[] GetLoginTips(long Uin)
	{
		// This stays null when the database does not open or no row matches, so callers get null
		// rather than an empty array.
		AJLoginTipInfo[] tips = null;
		if(this.OpenDataBase())
		{
			CreateTable();
			tips = (AJLoginTipInfo[])null;
			
			Cursor cur = null;
			String[] col = {"TipID", "PressedTimes", "Uin", "ExpiredTime"};
			String strValue = "Uin=" + Long.toString(Uin);		
			try {
				cur = m_db.query("LoginTip",col, strValue, null, null, null, null);
				int nCount = cur.getCount();
				if(nCount > 0) {
					cur.moveToFirst();
					tips = new AJLoginTipInfo[nCount];
					for(int i = 0; i < nCount; i++)
					{
						tips[i] = new AJLoginTipInfo();
						tips[i].m_tipID = cur.getLong(0);
						tips[i].m_Uin = Uin;
						tips[i].m_expiredTime = cur.getLong(3);
						tips[i].m_pressedTimes = cur.getInt(1);
						
						cur.moveToNext();	
					}
				}					
			} catch (SQLException ex) {
				ex.printStackTrace();
			} finally {
				if(cur != null) {
					cur.close();
				}
			}
			this.CloseDataBase();
		}
		return tips;
	}
	
	public int UpdateLoginTip(long tipID, long Uin, int pressedTimes) {
		
		int numUpdate = -1;
		if(this.OpenDataBase()) 
		{
			String strValue = "tipID=" + Long.toString(tipID) 
					+ " and Uin=" + Long.toString(Uin);
			
    		try {
    			ContentValues dataToUpdate = new ContentValues();    			
    			dataToUpdate.put("PressedTimes", pressedTimes);
    			// Returns the number of rows updated, or -1 if the database did not open or the
    			// update threw.
    			numUpdate = m_db.update("LoginTip", dataToUpdate, strValue, null);
    		} catch( SQLException ex ) {
    			ex.printStackTrace();
    		}   		
    		this.CloseDataBase();
		}
		return numUpdate;
	}

	public boolean SaveLoginTip(long tipID, long Uin, long expiredTime)
	{
		boolean bResult = false;
		if(this.OpenDataBase() && CreateTable())
		{
			String sqlstr = "insert into LoginTip (TipID, PressedTimes, Uin, ExpiredTime)"
				+" values (?,?,?,?);";
			// Values bind to the ? placeholders in order, and PressedTimes starts at 0. Nothing
			// checks for an existing row with the same tip and Uin, so repeated saves add
			// duplicate rows.
			Object[] args={tipID, 0, Uin, expiredTime};
			try
			{
				m_db.execSQL(sqlstr, args);
				bResult = true;
			}
			catch(SQLException ex)
			{
				ex.printStackTrace();
			}
			
    		this.CloseDataBase();
		}
		return bResult;
	}
}
