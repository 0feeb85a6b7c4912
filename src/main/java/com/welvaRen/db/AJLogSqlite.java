/*
 * Stores log records in a LogService table and returns them once they are complete. A record
 * starts as a row inserted with IsEnd 0 and no size or data. UpdateLog later fills it in by ID and
 * sets IsEnd to 1, and GetLog returns only rows with IsEnd 1. DeleteLog removes one row or all of
 * them. Each public method opens the database inherited from AJSqliteBase, works on m_db and
 * closes it again; one shared instance comes from GetInstance.
 */
package com.welvaRen.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.welvaRen.network.protocol.TLogInfo;
import com.welvaRen.tools.AJLog;

import java.util.Vector;

public class AJLogSqlite extends AJSqliteBase
{
	private static final String LOG_TAG				= "AJLogSqlite";
	
	private static final String TABLE_NAME_LOG		= "LogService";
	private static final String FIELD_LOG_ID		= "ID";
	private static final String FIELD_IS_END		= "IsEnd";
	private static final String FIELD_LOG_FLAG		= "LogFlag";
	private static final String FIELD_LOG_SIZE		= "LogSize";
	private static final String FIELD_GAME_ID		= "GameId";
	private static final String FIELD_LOG_TYPE		= "LogType";
	private static final String FIELD_LOG_DATA		= "LogData";
	
	/**
	 * GetInstance creates this on its first call, and every later call returns the same object.
	 */
	private static AJLogSqlite m_Instance	= null;
	
	public static AJLogSqlite GetInstance()
	{
		if(null == m_Instance)
		{
			m_Instance = new AJLogSqlite();
		}
		return m_Instance;
	}
	
	/**
	 * Returns false if the CREATE statement throws. InsertLog, UpdateLog and GetLog need true
	 * before they touch the table.
	 */
	private boolean CreateTable()
	{
		boolean bResult = true;
		String sql = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME_LOG +" ("
			+ FIELD_LOG_ID +" INTEGER PRIMARY KEY, " 
			+ FIELD_IS_END +" INTEGER, "
			+ FIELD_LOG_FLAG +" INTEGER, "
			+ FIELD_LOG_SIZE +" INTEGER, " 
			+ FIELD_GAME_ID +" INTEGER, " 
			+ FIELD_LOG_TYPE +" INTEGER, "
			+ FIELD_LOG_DATA +" BLOB)"; 
    	try
    	{
    		m_db.execSQL(sql);
    	}
    	catch(Exception ex)
    	{
    		bResult = false;
    		AJLog.e(LOG_TAG, String.valueOf(ex));
    	}
		return bResult;
	}
	
	/**
	*	清空记录
	**/
	public long DeleteLog()
	{
		// -1 means the database did not open or the delete threw; otherwise the value is the
		// number of rows removed.
		long iResult = -1;
		if(this.OpenDataBase())
		{
			// The where clause "1" is true for every row, so all records are deleted.
			String strCon = "1";
    		try
    		{
    			iResult = m_db.delete(TABLE_NAME_LOG, strCon, null);
    		}
    		catch(Exception ex)
    		{
    			AJLog.e(LOG_TAG, String.valueOf(ex));
    		}
    		
    		this.CloseDataBase();
		}
		return iResult;			
	}
	
	/**
	*	删除单条记录
	**/
	public long DeleteLog(long logId)
	{
		long iResult = -1;
		if(this.OpenDataBase())
		{
			// Matches one row by its primary key; for example, logId 42 gives ID=42.
			String strCon = FIELD_LOG_ID +"="+Long.toString(logId);
    		try
    		{
    			iResult = m_db.delete(TABLE_NAME_LOG, strCon, null);
    		}
    		catch(Exception ex)
    		{
    			AJLog.e(LOG_TAG, String.valueOf(ex));
    		}
    		
    		this.CloseDataBase();
		}
		return iResult;
	}
	
	public long InsertLog(short logFlag, long gameId, long logType)
	{
		long iResult = -1;
		if(this.OpenDataBase() && CreateTable())
		{
			try
    		{
    			ContentValues values = new ContentValues();
    			// The new row is marked unfinished and has no size or data, so GetLog skips it
    			// until UpdateLog completes it.
    			values.put(FIELD_IS_END, 0);
				values.put(FIELD_LOG_FLAG, logFlag);
				values.put(FIELD_GAME_ID, gameId);
				values.put(FIELD_LOG_TYPE, logType);
				// Because ID is the rowid, the returned value is the ID that UpdateLog and
				// DeleteLog(long) match on. -1 signals failure.
				iResult = m_db.insert(TABLE_NAME_LOG, null, values);
    		}
    		catch(Exception ex)
    		{
    			AJLog.e(LOG_TAG, String.valueOf(ex));
    		}
    		finally
    		{
    			this.CloseDataBase();
    		}
		}
		return iResult;	
	}
	
	public long UpdateLog(TLogInfo logInfo)
	{
		long iResult = -1;
		if(this.OpenDataBase() && CreateTable())
		{
			// Rewrites the columns of the row with this ID and sets IsEnd to 1. The result is the
			// number of rows changed: 0 if no row has that ID, -1 if the database did not open or
			// the update threw.
			String strCon = FIELD_LOG_ID +"="+logInfo.GetLogId();
			ContentValues values = new ContentValues();
			values.put(FIELD_IS_END, 1);
			values.put(FIELD_LOG_FLAG, logInfo.GetLogFlag());
			values.put(FIELD_LOG_SIZE, logInfo.GetLogSize());
			values.put(FIELD_GAME_ID, logInfo.GetGameId());
			values.put(FIELD_LOG_TYPE, logInfo.GetLogType());
			values.put(FIELD_LOG_DATA, logInfo.GetLogData());
    		try
    		{
    			iResult = m_db.update(TABLE_NAME_LOG, values, strCon, null);
    		}
    		catch(Exception ex)
    		{
    			AJLog.e(LOG_TAG, String.valueOf(ex));
    		}
    		
    		this.CloseDataBase();
		}
		return iResult;	
	}
	
	
	public Vector<TLogInfo> GetLog()
	{
		Vector<TLogInfo> vectorResult = new Vector<TLogInfo>();
		if(!this.OpenDataBase())
		{
			// null means the database could not be opened or the table created. An empty vector
			// means there are no finished rows.
			vectorResult = null;
		}
		else if(!CreateTable())
		{
			vectorResult = null;
		}
		else
		{
			Cursor cur = null;
			String strCon = FIELD_IS_END+"= 1";
			try 
			{
				cur = m_db.query(TABLE_NAME_LOG,null, strCon, null, null, null, null);
				// An exception part-way through the loop is logged and the vector keeps the rows
				// already added, so a partial list can come back.
				if( cur.getCount() > 0 )
				{
					cur.moveToFirst();
					TLogInfo logInfo = null;
					for(int iN = 0; iN < cur.getCount(); iN++)
					{
						long logId = cur.getLong(cur.getColumnIndex(FIELD_LOG_ID));
						logInfo = new TLogInfo(logId);
						logInfo.SetGameId(cur.getLong(cur.getColumnIndex(FIELD_GAME_ID)));
						logInfo.SetLogFlag((short)cur.getShort(cur.getColumnIndex(FIELD_LOG_FLAG)));
						logInfo.SetLogType(cur.getLong(cur.getColumnIndex(FIELD_LOG_TYPE)));
						logInfo.SetLogData(cur.getBlob(cur.getColumnIndex(FIELD_LOG_DATA)));
						vectorResult.add(logInfo);
						cur.moveToNext();
					}
					
				}
			} 
			catch (Exception ex) 
			{
				AJLog.e(LOG_TAG, String.valueOf(ex));
			}
			finally
			{
				if(cur != null)
				{
					cur.close();
				}
				CloseDataBase();
			}
			AJLog.d(LOG_TAG, "GetLog: LogCount = "+vectorResult.size());
		}
		return vectorResult;
	}
}
