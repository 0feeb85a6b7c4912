/*
 * Defines the SQLite database that holds friend groups and friend entries, with each row tagged by
 * an account. Android's SQLiteOpenHelper calls onCreate when it first creates the database file,
 * and onCreate builds both tables. Callers build their queries from the public column-name
 * constants.
 */
package com.welvaRen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvaRen.tools.AJLog;

public class AJGeneralInfoDBHelper extends SQLiteOpenHelper{
	static private final String DB_NAME = "AJGeneralInfo";
	static private final int DB_VERSION = 1;
	
	/**
	 * Table and column names are instance fields rather than static ones, so other code reads them
	 * through a helper instance.
	 */
	public final String TABLE_NAME_FRIEND_GROUP = "aj_friend_group";
    public final String FRIEND_GROUP_ACCOUNT 	= "account";
    public final String FRIEND_GROUP_ID 			= "groupID";
    public final String FRIEND_GROUP_NAME 		= "groupName";


    public final String TABLE_NAME_FRIEND_INFO = "aj_friend_info";
    public final String FRIEND_INFO_ACCOUNT 	= "account";
    public final String FRIEND_INFO_FRIEND_UIN 	= "friendUin";
    public final String FRIEND_INFO_GROUP_ID 	= "groupID";
    public final String FRIEND_INFO_NICKNAME 	= "nickname";
    public final String FRIEND_INFO_HEAD_ICON 	= "headIcon";
    
	public AJGeneralInfoDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		// ID INTEGER PRIMARY KEY makes ID the SQLite rowid, so it is filled in automatically on
		// insert. IF NOT EXISTS lets the statement run again without error.
		String sqlstr = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME_FRIEND_GROUP +" (ID INTEGER PRIMARY KEY, "
		+ FRIEND_GROUP_ACCOUNT +" VARCHAR(50), "
		+ FRIEND_GROUP_ID +" INTEGER, "
		+ FRIEND_GROUP_NAME +"  VARCHAR(50))";
		try
		{
			db.execSQL(sqlstr);
		}
		catch(Exception ex)
		{
			// A failure here is only logged, so creating the friend info table below is still
			// attempted.
			AJLog.e("AJGeneralInfoDBHelper", "create table friend group: " + ex);
		}		
		
		sqlstr = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME_FRIEND_INFO +" (ID INTEGER PRIMARY KEY, "
		+ FRIEND_INFO_ACCOUNT +" VARCHAR(50), "
		+ FRIEND_INFO_FRIEND_UIN +" INTEGER, "
		+ FRIEND_INFO_GROUP_ID +" INTEGER, "
		+ FRIEND_INFO_NICKNAME +" VARCHAR(50), "
		+ FRIEND_INFO_HEAD_ICON +"  VARCHAR(50))";
		try
		{
			db.execSQL(sqlstr);
		}
		catch(Exception ex)
		{
			AJLog.e("AJGeneralInfoDBHelper", "create table friend info: " + ex);
		}
	}

	/**
	 * This does nothing, so raising DB_VERSION leaves any existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
