/*
 * Keeps download-failure records in the SQLite table statistics_info, one row per record with
 * time, file_url, error_code and desc, and treats time as the key for duplicate checks and
 * deletes. The TableManager methods create the table, rebuild it, or migrate it on upgrade by
 * copying shared columns through a temporary table. Inserts look up the time first, then check the
 * row count against a cap of ten, and bump a dropped-record counter in StatisticsManager when the
 * table is full. Reads and writes go through the DBManager passed to the constructor, and failures
 * are logged or printed rather than thrown.
 */
package com.garbelix.ledou.db;

import FGC.FlashDownloadState;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garbelix.ledou.common.data.StatisticsInfo;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.statistics.StatisticsManager;
import com.garbelix.ledou.utils.Logger;

import java.util.Vector;

public class DownloadFailedInfoTableManager implements TableManager
        , DBStrings.Tables.DownloadFailedTable
        , DBStrings.Columns.DownloadFailed {
    private static final String TAG = "StatisticsInfoTableManager";
    /**
     * Row cap checked before each insert: with nine rows stored the tenth record is accepted, and
     * with ten stored the next one is rejected and counted as dropped.
     */
    private static final int RECORD_UPPER_BOUND = 10;

    /**
     * Runs every query, insert and delete after table setup; the schema methods use the
     * SQLiteDatabase they are given instead.
     */
    private DBManager mDBHelper;

    protected DownloadFailedInfoTableManager(DBManager dbHelper) {
        mDBHelper = dbHelper;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Logger.d("DBHelper","StatisticsInfoTableManager createTable");
        db.beginTransaction();
        try {
            // The transaction makes the create step commit or roll back as one unit with the
            // caller's database.
            db.execSQL("CREATE TABLE statistics_info (id INTEGER PRIMARY KEY autoincrement, time TEXT, file_url TEXT, error_code TEXT, desc TEXT);");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns false on every path, whether the table was rebuilt, migrated, created or the
     * migration failed.
     */
    @Override
    public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("DBHelper","StatisticsInfoTableManager upgradeTable");

        if (DBManager.existTable(db, "statistics_info")) {
            // whether table is empty
            String querySql = "SELECT * FROM statistics_info LIMIT 1;";
            Cursor cursor = db.rawQuery(querySql, null);

            try {
                // An empty or unreadable old table holds nothing to keep, so it is dropped and
                // created again in the current schema.
                if (cursor == null || !cursor.moveToNext()) { // query failed or table is empty
                    Logger.d(TAG, "Drop old empty table and recreate new version of table.");
                    recreateTable(db);
                    return false;
                }

                // table is not empty
                StringBuilder sbColumnNames = new StringBuilder();

                // Builds a comma-separated list of the names in COLUMNS that the old table still
                // has, e.g. an old table with time and file_url gives ",time,file_url", then
                // "time,file_url" once the leading comma is deleted below.
                for (String columnName : COLUMNS) {
                    // check column exists
                    if (cursor.getColumnIndex(columnName) > -1) {

                        sbColumnNames.append(",");
                        sbColumnNames.append(columnName);
                    }
                }

                // import old data only when there is at least one common columns
                if (sbColumnNames.length() > 0) { // drop leading comma
                    sbColumnNames.delete(0, 1);

                    db.beginTransaction();
                    try {
                        Logger.d(TAG, "Import old data - begin");

                        // Renaming first keeps the old rows readable while the new table takes the
                        // original name; all four statements share one transaction, so an
                        // SQLException rolls the rename back.
                        db.execSQL("ALTER TABLE statistics_info RENAME TO statistics_info_tmp;");

                        // recreate table with new version
                        db.execSQL("CREATE TABLE statistics_info (id INTEGER PRIMARY KEY autoincrement, time TEXT, file_url TEXT, error_code TEXT, desc TEXT);");

                        // insert old data
                        db.execSQL("INSERT INTO statistics_info (" + sbColumnNames.toString()
                                           + ")" + " SELECT " + sbColumnNames.toString()
                                           + " FROM statistics_info_tmp;");

                        // drop old table
                        db.execSQL("DROP TABLE statistics_info_tmp;");

                        Logger.d(TAG, "Import old data - done ");

                        db.setTransactionSuccessful();
                    } catch (SQLException se) { // failed to upgrade
                        Logger.d(TAG, "Error occurs while upgrading - "+ se);
                        return false;
                    } finally {
                        db.endTransaction();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            // No old table exists, so the current schema is created directly.
            createTable(db);
        }

        return false;
    }

    @Override
    public void recreateTable(SQLiteDatabase db) {
        Logger.d("DBHelper","StatisticsInfoTableManagerrecreat table");

        db.beginTransaction();
        try {
            // Dropping only when the table exists keeps a missing table from failing the DROP and
            // rolling back the CREATE.
            if (DBManager.existTable(db, "statistics_info")) {
                Logger.d(TAG, "drop table");
                db.execSQL("DROP TABLE statistics_info;");
            }
            db.execSQL("CREATE TABLE statistics_info (id INTEGER PRIMARY KEY autoincrement, time TEXT, file_url TEXT, error_code TEXT, desc TEXT);");
            db.setTransactionSuccessful();
        } catch (SQLException se) { // failed to recreate
            Logger.d(TAG, "Error while recreating table - " + se);
        } finally {
            db.endTransaction();
        }
    }
    
    // true while the table holds fewer than RECORD_UPPER_BOUND records; false on query failure
    private boolean checkStatisticInfo()
    {        
    	Cursor cursor = null;
        int cnt = 0;
    	boolean bAddBack = false;
    	try{
    		// If the query or getCount throws, the catch leaves bAddBack false, so a failed check
    		// is handled like a full table.
    		cursor = mDBHelper.query("statistics_info", null);
    		
    		cnt = cursor.getCount();    		
    		Logger.d(TAG, "checkStatisticInfo, cnt = " + cnt);        		    		
    		
    		if(cnt >= RECORD_UPPER_BOUND)
    		{
    			bAddBack = false;
    		}
    		else
    		{
    			bAddBack = true;
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally{
    		if(cursor != null)
    		{
    			try{
    				cursor.close();
    			}
    			catch(Exception e)
    			{
    				e.printStackTrace();
    			} 
    		}
    	}
        
        return bAddBack;
    }
    
    public Vector<StatisticsInfo> getAllStatisticInfo()
    {
    	Logger.d(TAG, "[checkStatisticInfo]getAllStatisticInfo");
    	Vector<StatisticsInfo> mStatisticsInfoList = new Vector<StatisticsInfo>();
    	Cursor cursor = null;
        
        try{
        	
        	cursor = mDBHelper.query("statistics_info", null);
        	// Rows are walked by count, moving the cursor once per pass; an exception partway
        	// returns the records read so far.
        	cursor.moveToFirst(); 
        	
        	for(int i = 0; i < cursor.getCount(); i++)
        	{
        		StatisticsInfo tmpStatisticsInfo = new StatisticsInfo();
        		
        		tmpStatisticsInfo.mFileUrl = cursor.getString(cursor.getColumnIndex("file_url"));
        		// error_code is declared TEXT but read with getInt, which relies on SQLite
        		// converting the stored numeric text back to an integer.
        		tmpStatisticsInfo.mErrorCode = cursor.getInt(cursor.getColumnIndex("error_code"));
        		tmpStatisticsInfo.mTime = cursor.getString(cursor.getColumnIndex("time"));
        		tmpStatisticsInfo.mDesc = cursor.getString(cursor.getColumnIndex("desc"));
        		
        		Logger.d(TAG, "[checkStatisticInfo]file_url is " + tmpStatisticsInfo.mFileUrl + ", error_code is " + tmpStatisticsInfo.mErrorCode + ", " + tmpStatisticsInfo.mDesc);
        		
        		mStatisticsInfoList.add(tmpStatisticsInfo);
        		cursor.moveToNext();
        	}
        }
        catch(Exception e)
    	{
    		e.printStackTrace();
    	}
        finally{
    		if(cursor != null)
    		{
    			try{
    				cursor.close();
    			}
    			catch(Exception e)
    			{
    				e.printStackTrace();
    			} 
    		}
    	}
        
        return mStatisticsInfoList;
    }

    public FlashDownloadState queryStatisticInfo(String time)
    {        
    	Cursor cursor = null;
    	FlashDownloadState mStatisticInfo = null;
        int cnt = 0;
    	
        // Single quotes are doubled so the time fits inside a SQL string literal, e.g. 12'30
        // becomes time='12''30'; a null time turns into the text "null".
        String selection = "time='" + String.valueOf(time).replace("'", "''") + "'"; 
        Logger.d(TAG, "[queryStatisticInfo]" + selection);
        
    	try{
    		cursor = mDBHelper.query("statistics_info", selection);
    		
    		cnt = cursor.getCount();    		
    		Logger.d(TAG, "[queryStatisticInfo]count = " + cnt);        		    		
    		
    		// Only the first matching row is read; null is returned when nothing matches or the
    		// query fails.
    		if(cnt > 0)
    		{
    			mStatisticInfo = new FlashDownloadState();
    			cursor.moveToFirst(); 
    			mStatisticInfo.sFileUrl = cursor.getString(cursor.getColumnIndex("file_url"));
    			mStatisticInfo.errorCode = cursor.getInt(cursor.getColumnIndex("error_code"));
    			mStatisticInfo.desc = cursor.getString(cursor.getColumnIndex("time"));
        		
    			Logger.d(TAG, "file_url is " + mStatisticInfo.sFileUrl + ", error_code is " + mStatisticInfo.errorCode + ", " + mStatisticInfo.desc);
    			
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally{
    		if(cursor != null)
    		{
    			try{
    				cursor.close();
    			}
    			catch(Exception e)
    			{
    				e.printStackTrace();
    			} 
    		}
    	}
        
    	if(mStatisticInfo == null)
    	{	     	
    		Logger.d(TAG, "[queryStatisticInfo]info = null");
    	}
    	
        return mStatisticInfo;
    }
    
    public Boolean insertStatisticInfo(StatisticsInfo mStatisticsInfo)
    {
    	int id = -1;

    	Logger.d(TAG, "[insertStatisticInfo] sFileUrl = " + mStatisticsInfo.mFileUrl);
    	Logger.d(TAG, "[insertStatisticInfo] errorCode = " + mStatisticsInfo.mErrorCode);
    	Logger.d(TAG, "[insertStatisticInfo] desc = " + mStatisticsInfo.mDesc);
    	
    	// A record whose time is already stored is skipped, yet the method still returns true.
    	FlashDownloadState mStatisticInfo = queryStatisticInfo(mStatisticsInfo.mTime);
    	if(mStatisticInfo == null)
    	{
    		// When the cap is reached or the count query fails, the record is not stored; the
    		// dropedStatusCnt counter is incremented and false is returned.
    		if(!checkStatisticInfo())
    		{
    			// The manager is looked up by the byte id 1 and cast to StatisticsManager; a null
    			// result is only logged.
    			StatisticsManager mStatisticsManager = (StatisticsManager) AppEngine.getInstance().getManager((byte) 1);
    			if (mStatisticsManager != null)
    			{	    				
    				mStatisticsManager.update("dropedStatusCnt");
    				Logger.d(TAG, "update dropedStatusCnt = " + mStatisticsManager.query("dropedStatusCnt", false));	
    			}	    			
    			else
    			{
    				Logger.e("StatisticsManager", "mStatisticsManager is null");	
    			}
    			return false;
    		}
    		
			ContentValues values = new ContentValues();
			values.put("time", mStatisticsInfo.mTime);
			values.put("file_url", mStatisticsInfo.mFileUrl);
			// The int error code is stored as a Long, which the TEXT column keeps as text.
			values.put("error_code", Long.valueOf(mStatisticsInfo.mErrorCode));
			values.put("desc", mStatisticsInfo.mDesc);
			
			id = mDBHelper.insert("statistics_info", values);

			Logger.d(TAG, "[insertStatisticInfo] id = " + id);
    	}
    	else
    	{
    		Logger.d(TAG, "[insertStatisticInfo]data is exist");
    	}
        return true;
    }
    
    /**
     * Each record goes through the single insert with its duplicate and cap checks, so once ten
     * rows are stored the remaining records are counted as dropped; individual results are ignored
     * and true is always returned.
     */
    public Boolean insertStatisticInfo(Vector<StatisticsInfo> mStatisticsInfoList)
    {
    	for(int i = 0; i < mStatisticsInfoList.size(); i++)
		{
    		StatisticsInfo tmpStatisticInfo = mStatisticsInfoList.get(i);
    		
    		insertStatisticInfo(tmpStatisticInfo);
		}
    	
        return true;
    }
    
    public void delStatisticInfo(StatisticsInfo mStatisticsInfo)
    {    	
    	Logger.d(TAG, "[delStatisticInfo] sFileUrl = " + mStatisticsInfo.mFileUrl);
    	Logger.d(TAG, "[delStatisticInfo] errorCode = " + mStatisticsInfo.mErrorCode);
    	Logger.d(TAG, "[delStatisticInfo] desc = " + mStatisticsInfo.mDesc);
    	
    	// The lookup only confirms that a row with this time exists; the delete then removes every
    	// row sharing that time.
    	FlashDownloadState mStatisticInfo = queryStatisticInfo(mStatisticsInfo.mTime);
    	if(mStatisticInfo != null)
    	{
			String whereClause = "time='" + String.valueOf(mStatisticsInfo.mTime).replace("'", "''") + "'";		
			mDBHelper.delete("statistics_info", whereClause);
    	}
    }
    
    /**
     * Deletes records one by one by their time values, and records with no matching row are
     * skipped.
     */
    public void delStatisticInfo(Vector<StatisticsInfo> mStatisticsInfoList)
    {
    	for(int i = 0; i < mStatisticsInfoList.size(); i++)
		{
    		StatisticsInfo tmpStatisticInfo = mStatisticsInfoList.get(i);
    		
    		delStatisticInfo(tmpStatisticInfo);
		}
    }
}
