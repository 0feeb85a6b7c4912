package com.garbelix.ledou.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates, upgrades and recreates a database table.
 */
public interface TableManager {

	public void createTable(SQLiteDatabase db);
	
	public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);
	
	public void recreateTable(SQLiteDatabase db) ;
	
}
