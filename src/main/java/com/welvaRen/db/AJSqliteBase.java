/*
 * Gives subclasses a handle to a second database, AppleJuice1.db, opened at version 2 through a
 * nested helper. OpenDataBase returns false if getWritableDatabase throws, so callers can check it
 * before using m_db, and CloseDataBase closes through the helper. Moving from version 1 to 2 drops
 * the WithDraw table.
 */
package com.welvaRen.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvaRen.AppleJuice;
import com.welvaRen.tools.AJLog;

public class AJSqliteBase
{	
	protected static String DB_NAME = "AppleJuice1.db";
	protected static String KEY = "PLACEHOLDER_KEY_"; 
	
	protected SQLiteDatabase m_db = null;
	protected AJSqliteBaseHelper m_sqliteHelper = null;
	/**
	 * Builds a new helper on every call. m_db is left unchanged when opening fails.
	 */
	protected boolean OpenDataBase()
	{
		m_sqliteHelper = new AJSqliteBaseHelper(AppleJuice.GetInstance().GetContext(), DB_NAME, null,2);
		try 
		{
			m_db = m_sqliteHelper.getWritableDatabase();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}		
	}
	
	protected void CloseDataBase()
	{
		if (m_sqliteHelper != null)
		{
			m_sqliteHelper.close();
		}
	}	

	class AJSqliteBaseHelper extends SQLiteOpenHelper
	{
		public AJSqliteBaseHelper(Context context, String name,SQLiteDatabase.CursorFactory factory,int version)
		{
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
		}	
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Only the exact step from 1 to 2 triggers the drop. onCreate is empty, so subclasses
			// must create their own tables.
			if (oldVersion == 1 && newVersion == 2)
			{
				AJLog.d("AJSQLLiteHelper","onUpgrade");
				this.updateWithdrawDB(db);
			}		
		}
		
		private void updateWithdrawDB(SQLiteDatabase db)
		{
			try
			{
				db.execSQL("DROP TABLE IF EXISTS WithDraw");							
			}
			catch(SQLException e)
			{
				AJLog.e("AJSQLLiteHelper",e + "");
			}
		}
	}	
}
