/*
 * Keeps a local SQLite database with a table of game entries and a table of version numbers per
 * game. openDB must run before the other methods: it opens the database through the inner helper
 * and creates both tables if they are missing. closeDB releases the database and the helper. The
 * save methods first query for an existing row and then insert or update. The read methods build
 * lists or objects from cursors. Most SQL errors are printed or logged and swallowed, leaving null
 * or a default result.
 */
package com.welvaRen.application;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvaRen.tools.AJLog;

import java.util.ArrayList;
import java.util.Vector;

public class AJAppManager {
	
	public SQLiteDatabase aJAppleJuiceDatabase = null;
	private static final String DB_APP_TABLE = "AppleJuiceAppTable"; ///存储GAME的参数的表名
	private static final String DB_APPVERSION_TABLE = "AppleJuiceVersionAppTable"; //存储版本信息的表名
	private AJSQLLiteHelper sqliteHelper;
	private Context context;
	
	public AJAppManager(Context ctx)
	{
		context = ctx;
	}
	
	public void openDB()
	{
		// Schema version 3; a file created at version 2 or earlier is passed to onUpgrade, which
		// adds the three newer columns.
		sqliteHelper = new AJSQLLiteHelper(context, "AppleJuice.db", null, 3);
		aJAppleJuiceDatabase = sqliteHelper.getWritableDatabase();
		//建表
		CreateAppTable();
		CreateVersionTable();
	}
	
	public void closeDB()
	{
		if(sqliteHelper != null) 
		{ 
			// Both fields are set to null, so a second closeDB does nothing and a later openDB
			// starts fresh.
			aJAppleJuiceDatabase.close(); 
			sqliteHelper.close(); 
			aJAppleJuiceDatabase = null; 
			sqliteHelper = null; 
		}
	}
	
	private class AJSQLLiteHelper extends SQLiteOpenHelper {

		public AJSQLLiteHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Left empty because openDB creates both tables with CREATE TABLE IF NOT EXISTS after each
		 * open.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			// Only upgrades to 3 from version 2 or lower are handled; if one ALTER fails, the
			// error is logged and the ALTERs after it in the try are skipped.
			if(oldVersion <= 2 && newVersion ==3)
			{
				//添加三列属性，SQLite每条语句只能添加一列
				try{
					db.execSQL("ALTER TABLE "+DB_APP_TABLE+" ADD COLUMN RECOMMEND INTEGER");
					db.execSQL("ALTER TABLE "+DB_APP_TABLE+" ADD COLUMN BIGPICURL STRING");
					db.execSQL("ALTER TABLE "+DB_APP_TABLE+" ADD COLUMN DESC STRING");
				}catch(Exception e){
					AJLog.e("AJAppManager", "onUpgrade: "+e);
				}
				
			}
		}

	}

	
	/**
	 * 创建下载GAME的表
	 */
	public void CreateAppTable()
	{
		// Column order fixes the cursor indexes read by getMoreAppInfo, 0 being ID and 1 GAMEID
		// through 9 DESC; tables upgraded by onUpgrade gain the last three columns in the same
		// order.
		String sql = "CREATE TABLE IF NOT EXISTS " +DB_APP_TABLE+" (" +
				"ID INTEGER PRIMARY KEY, " +						//子表的ID
				"GAMEID LONG," +									//游戏的ID
				"APPNAME STRING," +									//游戏的名字
				"DOWNURL STRING," +									//游戏的下载地址
				"PACKAGENAME STRING," +								//游戏的包名
				"VERSION INTEGER," +								//游戏的版本
				"ICONURL STRING," +									//游戏的图标地址
				"RECOMMEND INTEGER," +								//游戏是否为推荐游戏
				"BIGPICURL STRING, " +								//游戏的广告链接
				"DESC STRING)";										//游戏的描述
		try{  
			aJAppleJuiceDatabase.execSQL(sql);  
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	public void CreateVersionTable()
	{
		String sql = "CREATE TABLE IF NOT EXISTS " +DB_APPVERSION_TABLE+" (" +
				"ID INTEGER PRIMARY KEY, " +					//子表的ID
				"GAMEID LONG," +								//游戏的ID
				"PACKAGENAME STRING," +							//游戏的包名
				"VERSION LONG);";								//游戏的版本
		try{
			aJAppleJuiceDatabase.execSQL(sql);  
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 存储GAME信息
	 * @param gamename  GAME的名字
	 * @param downUrl   GAME的下载地址
	 * @param packagename GAME的包名
	 * @param version    GAME的版本
	 * @param recommend  GAME是否为推荐游戏
	 * @param bigPicUrl  GAME的广告链接
	 * @param desc		 GAME的描述
	 */
	public void saveAppData(long id, String gamename, String downUrl, String packagename, int version,
			String iconUrl, long recommend, String bigPicUrl, String desc)
	{
		String sqlstr = null;
		// An existing row is looked up by both GAMEID and RECOMMEND, and the update matches both,
		// so rows of that game with another recommend value are left as they are.
		if (this.getGameName(id, recommend) == null )//没有这条记录
		{
			sqlstr = "insert into "+DB_APP_TABLE+"(GAMEID,APPNAME,DOWNURL,PACKAGENAME,VERSION,ICONURL,RECOMMEND,BIGPICURL,DESC)" +
			" values (?,?,?,?,?,?,?,?,?);"; 
			
			try{  
				// Values are bound in the order of the insert's column list, so id fills GAMEID.
				aJAppleJuiceDatabase.execSQL(sqlstr, new Object[] {id,gamename,downUrl,packagename,version,iconUrl,recommend,bigPicUrl,desc});  
			}catch(SQLException e){  
				e.printStackTrace();
			}
		}
		else 
		{
			sqlstr = "update "+DB_APP_TABLE+" set APPNAME=?,DOWNURL=?,PACKAGENAME=?," +
				"VERSION=?,ICONURL=?,RECOMMEND=?,BIGPICURL=?,DESC=?" +
				" where GAMEID=? and RECOMMEND=?";
			
			try{  
				// The last two values fill the WHERE clause; RECOMMEND is set to the same value
				// the row is matched by.
				aJAppleJuiceDatabase.execSQL(sqlstr, new Object[] { gamename,downUrl,packagename,version,iconUrl,recommend,bigPicUrl,desc, id, recommend});  
			}catch(SQLException e){  
				e.printStackTrace();
			}
		}
	}
	
	public void saveAppVersion(long id, long version)
	{
		String sqlstr = null;
		// getVersion returns -1 when no row has this GAMEID, which selects the insert.
		if (this.getVersion(id) == -1 )//没有这条记录
		{
			sqlstr = "insert into "+DB_APPVERSION_TABLE+"(GAMEID,VERSION)" +
			" values (?,?);"; 
			
			try{  
				aJAppleJuiceDatabase.execSQL(sqlstr, new Object[] {id, version});  
			}catch(SQLException e){  
				e.printStackTrace();
			}
		}
		else 
		{
			sqlstr = "update "+DB_APPVERSION_TABLE+" set VERSION=?" +
				" where GAMEID=?";
			
			try{  
				aJAppleJuiceDatabase.execSQL(sqlstr, new Object[] {version, id});  
			}catch(SQLException e){  
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads VERSION at cursor index 1 because the projection is GAMEID then VERSION; returns -1
	 * when no row matches or the database is not open, boxed as a Long.
	 */
	public Long getVersion(long id)
	{
		Cursor cursor = null;
		long resultState = -1;
		String[] col = new String[]{"GAMEID","VERSION"};
		String strValue ="GAMEID="+id;
		try{
			if (aJAppleJuiceDatabase == null)
				return resultState;
			cursor = aJAppleJuiceDatabase.query(DB_APPVERSION_TABLE, col, strValue, null, null, null, null);
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				resultState = cursor.getLong(1) ;
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		if (cursor != null)
			cursor.close();
		return resultState;
	}
	
	
	/**
	 * Returns APPNAME of the first row matching both GAMEID and RECOMMEND, or null when none does;
	 * saveAppData takes null as the sign to insert.
	 */
	public String getGameName(long id, long recommend)
	{
		Cursor cursor = null;
		String resultState = null;
		String[] col = new String[]{"GAMEID","APPNAME"};
		String strValue ="GAMEID="+id+
				" and RECOMMEND="+recommend;
		try{
			cursor = aJAppleJuiceDatabase.query(DB_APP_TABLE, col, strValue, null, null, null, null);
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				resultState = cursor.getString(1) ;
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		if (cursor != null)
			cursor.close();
		return resultState;
	}
	
	public void deleteGame(Long id)
	{
		// Removes every row of this game whatever its RECOMMEND value; SQLite column names ignore
		// case, so GameID matches GAMEID.
		String sqlstr = "delete from "+DB_APP_TABLE+" WHERE GameID="+id;
		try{
			aJAppleJuiceDatabase.execSQL(sqlstr);
		}catch(SQLException ex){
			ex.printStackTrace();
		}
	}
	
	public void deleteTable()
	{
		// Unlike the other methods, a failing DROP here is not caught and reaches the caller; the
		// next openDB recreates the table.
		String sqlstr = "DROP TABLE "+ DB_APP_TABLE;
		aJAppleJuiceDatabase.execSQL(sqlstr);
	}
	
	/**
	 * Reads the column named by Key from every row with RECOMMEND 0, in cursor order; the list is
	 * empty when no row matches and null only when the query throws before the list is created.
	 */
	public ArrayList<String> getGameStringSet(String Key)
	{
		ArrayList<String> result =null;
		Cursor cursor = null;
		String[] col = new String[] { Key };
		String strValue = "RECOMMEND= 0";
		try{
			cursor = aJAppleJuiceDatabase.query(DB_APP_TABLE, col, strValue, null, null, null, null);
			result = new ArrayList<String>();
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				do {
					result.add(cursor.getString(0));
				}  while (cursor.moveToNext());
				}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		if (cursor != null)
			cursor.close();
		return result;
	}
	
	/**
	 * Same as getGameStringSet but reads each value as an int.
	 */
	public ArrayList<Integer> getGameIntSet(String Key)
	{
		ArrayList<Integer> result =null;
		Cursor cursor = null;
		String[] col = new String[] { Key };
		String strValue = "RECOMMEND= 0";
		try{
			cursor = aJAppleJuiceDatabase.query(DB_APP_TABLE, col, strValue, null, null, null, null);
			result = new ArrayList<Integer>();
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				do {
					result.add(cursor.getInt(0));
				}  while (cursor.moveToNext());
				}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		if (cursor != null)
			cursor.close();
		return result;
	}
	
	/**
	 * Builds one entry per row of the game table whatever its RECOMMEND value, reading columns by
	 * position from index 1 since 0 is the row ID; returns null when the table is empty or the
	 * query fails, and the entries read so far if a later row fails.
	 */
	public Vector<AJApplicationData> getMoreAppInfo()
	{
		Cursor cursor = null;
		Vector<AJApplicationData> result = null;
		try {
			cursor = aJAppleJuiceDatabase.query(DB_APP_TABLE, null,null, null, null, null, null);
			if (cursor.getCount() > 0) {
				result = new Vector<AJApplicationData>();
				cursor.moveToFirst();
				// Steps by count with moveToNext at the end of each pass; needUpdate keeps its
				// default of false.
				for (int i = 0; i < cursor.getCount(); i++) {
					AJApplicationData appData = new AJApplicationData();
					appData.gameId = cursor.getLong(1);
					appData.m_appName = cursor.getString(2);
					appData.m_appDownUrl = cursor.getString(3);
					appData.m_packageName = cursor.getString(4);
					appData.m_appVersion = cursor.getInt(5);
					appData.m_iconUrl = cursor.getString(6);
					appData.m_recommend= cursor.getLong(7);
					appData.m_bigPicUrl = cursor.getString(8);
					appData.m_appDesc = cursor.getString(9);
					result.add(appData);
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			AJLog.e("AJAppManager", "getMoreAppInfo: "+ex);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return result;
	}
	
}
