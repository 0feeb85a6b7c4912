/*
 * Defines the SQLite database for server configuration rows: name, IP, port, timeout, order and
 * environment. Android's SQLiteOpenHelper runs onCreate when it first creates the database file,
 * and onCreate builds the single table.
 */
package com.welvaRen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvaRen.tools.AJLog;

public class AJKeyInfoDBHelper extends SQLiteOpenHelper {
	static private final String DB_NAME = "AJKeyInfo";
	static private final int DB_VERSION = 1;
	
	public final String TABLE_NAME_SERVER_CONFIG 		= "aj_server_config";
	public final String SERVER_CONFIG_NAME 				= "serverName";
	public final String SERVER_CONFIG_IP 				= "serverIP";
	public final String SERVER_CONFIG_PORT 				= "serverPort";
	public final String SERVER_CONFIG_TIMEOUT 			= "serverTimeOut";
	public final String SERVER_CONFIG_ORDER 			= "serverOrder";
	public final String SERVER_CONFIG_ENVIRONMENT 		= "environment";
	
	public AJKeyInfoDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// ID aliases the SQLite rowid, and IF NOT EXISTS makes running the statement again
		// harmless.
		String sqlstr = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME_SERVER_CONFIG +" (ID INTEGER PRIMARY KEY, "
		+ SERVER_CONFIG_NAME +" VARCHAR(50), "
		+ SERVER_CONFIG_IP +" VARCHAR(50), "
		+ SERVER_CONFIG_PORT +" INTEGER, "
		+ SERVER_CONFIG_TIMEOUT +" INTEGER, "
		+ SERVER_CONFIG_ORDER +" INTEGER, "
		+ SERVER_CONFIG_ENVIRONMENT +"  VARCHAR(50))";
		try
		{
			db.execSQL(sqlstr);
		}
		catch(Exception ex)
		{
			// Creation errors are only logged, so onCreate still returns normally.
			AJLog.e("AJKeyInfoDBHelper", "create table server config " + ex);
		}
		
		
	}

	/**
	 * This does nothing, so raising DB_VERSION alters no existing table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
