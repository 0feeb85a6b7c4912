/*
 * Keeps per-game download records in a SQLite table stored in game.db under
 * AJGameDownManager.localPath, with a second copy of each game's downloaded size kept in
 * SharedPreferences. A caller first constructs the manager, which creates the folder, the file and
 * the background delete loop. It then calls openDB and CreateDownLoadTable, and only after that
 * the insert, update and query methods, which all go through aJAppleJuiceDatabase. Writes of the
 * downloaded size go to both stores, so canContinued can spot a resumable download by comparing
 * them. Deletions requested through deleteLoadData go into a static queue, and one background
 * loop, created by the first instance, runs them against that instance's database.
 */
package com.welvaRen.downManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvaRen.http.AJTaskExecutor;
import com.welvaRen.tools.AJGlobalInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AJGameFileManager {

	private static final String DB_DOWNLOAD_TABLE = "DownLoadTable";

	/**
	 * Null until openDB runs and null again after closeDB; every query, insert, update and delete
	 * below uses it, so openDB must have run first.
	 */
	public SQLiteDatabase aJAppleJuiceDatabase = null;
	/**
	 * Serves here only as the opened flag that closeDB checks; the database itself is opened
	 * straight from sdFile, not through this helper.
	 */
	private AJSQLLiteHelper sqliteHelper;
	/**
	 * Both paths are fixed when the instance is created, from the value of
	 * AJGameDownManager.localPath at that moment.
	 */
	private File path = new File(AJGameDownManager.localPath);
	private File sdFile = new File(AJGameDownManager.localPath
			+ "/" + "game.db");

	private Context context = null;

	public static byte downActivityTag = -1;
	/**
	 * Ids waiting for deletion. The list is static and synchronized because deleteLoadData adds
	 * from caller threads while the background loop reads and removes the head.
	 */
	public static List<Long> deleResList;
	/**
	 * Created once per process; later instances find it non-null and start no second loop.
	 */
	private static Thread deleteTask;
	
	/**
	 * Created lazily by the two static accessors below; an id that was never set reads as false.
	 */
	public static HashMap<Long, Boolean> appDownStateMap;
	
	/**
	 * Creates the folder and an empty game.db file if they are missing, so isDBexists turns true
	 * and openDB has a file to open; a failed createNewFile is only printed.
	 */
	public AJGameFileManager(Context context) {
		this.context = context;
		if (!path.exists()) {
			path.mkdirs();
		}
		if (!sdFile.exists()) {
			try {
				sdFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		openDeleTask();
	}

	/**
	 * The helper is built for a different file name and is never asked for a database; the working
	 * connection comes from opening sdFile directly.
	 */
	public void openDB() {
		sqliteHelper = new AJSQLLiteHelper(context,"AppleJuice.db", null, 3);
		aJAppleJuiceDatabase = SQLiteDatabase.openOrCreateDatabase(sdFile, null);
	}

	/**
	 * Does nothing unless openDB has run since the last close, so a second call is harmless; after
	 * it, the data methods need openDB again.
	 */
	public void closeDB() {
		if (sqliteHelper != null) {
			aJAppleJuiceDatabase.close();
			sqliteHelper.close();
			aJAppleJuiceDatabase = null;
			sqliteHelper = null;
		}
	}
	
	/**
	 * Sets up the static queue and, only on the first call in the process, a loop that drains it
	 * in order every 200 ms, deleting each id's rows through this instance's database.
	 */
	private void openDeleTask(){
		if(deleResList == null){
			deleResList = Collections.synchronizedList(new ArrayList<Long>());
		}
		if(deleteTask == null){
			deleteTask = new Thread(){
				public void run() {
					while(true){
						if(deleResList != null && deleResList.size() > 0){
							/**
							 * 对删除列表中的游戏信息进行删除
							 */
							while(deleResList.size() > 0){
								// The head is read without being removed, so the id stays queued
								// during the delete; a RuntimeException is printed and the id is
								// still removed below, so one failing id cannot stall the queue.
								try {
									deleteDataFromDB(deleResList.get(0));
								} catch (RuntimeException e) {
									e.printStackTrace();
								}
								/**
								 * 删除后从队列中移除
								 */
								deleResList.remove(0);
							}
						}
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
			};
			// The loop is handed to the shared executor, which is created here from this context
			// if nothing has created it yet.
			if(AJGlobalInfo.taskExecutor == null){
				AJGlobalInfo.taskExecutor = new AJTaskExecutor(context);
			}
			AJGlobalInfo.taskExecutor.execute(deleteTask);
		}
	}

	/**
	 * Opened with version 3 but with empty onCreate and onUpgrade; the schema comes from
	 * CreateDownLoadTable instead.
	 */
	private class AJSQLLiteHelper extends SQLiteOpenHelper {
		public AJSQLLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	/**
	 * IF NOT EXISTS makes repeat calls harmless, so this can run after every openDB. GAMEID has no
	 * unique constraint: two saveDownLoadData calls for one game give two rows, the updates then
	 * change both, and the getters read the first.
	 */
	public void CreateDownLoadTable() {
		String sql = "CREATE TABLE IF NOT EXISTS " + DB_DOWNLOAD_TABLE
				+ " (ID INTEGER PRIMARY KEY, "
				+ "GAMEID" + " LONG,"
				+ "APKNAME" + " STRING,"
				+ "GAMENAME" + " STRING,"
				+ "FILESIZE" + " INTEGER,"
				+ "DOWNSIZE" + " INTEGER,"
				+ "STATE" + " INTEGER,"
				+ "URL" + " STRING,"
				+ "PACKAGENAME" + " STRING ,"
				+ "VERSION" + " STRING);";
		try {
			aJAppleJuiceDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the nine values in the order of the column list; an insert error is only printed, so
	 * the caller gets no sign that the row is missing.
	 */
	public void saveDownLoadData(long gameId, String apkName, String gameName,
			int fileSize, int downSize, int state, String url, String packageName, String version) {
		String sqlstr = "insert into "
				+ DB_DOWNLOAD_TABLE
				+ "("
				+ "GAMEID"
				+ ","
				+ "APKNAME"
				+ ","
				+ "GAMENAME"
				+ ","
				+ "FILESIZE"
				+ ","
				+ "DOWNSIZE"
				+ ","
				+ "STATE"
				+ ","
				+ "URL"
				+ ","
				+ "PACKAGENAME"
				+ "," + "VERSION" + ") values (?,?,?,?,?,?,?,?,?);";
		try {
			aJAppleJuiceDatabase.execSQL(sqlstr, new Object[] { gameId, apkName,
					gameName, fileSize, downSize, state, url, packageName, version});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites every column except GAMEID on the matching rows; gameId is bound last because it
	 * fills the WHERE placeholder. If no row matches, nothing changes and no error is raised.
	 */
	public void updateGameStateAll(long gameId, String apkName, String gameName,int fileLenth,int downLenth,
			int state,String url, String packageName, String version) {
		String sqlstr = "update "
				+ DB_DOWNLOAD_TABLE
				+ " set "
				+ "APKNAME"
				+ "=?,"
				+ "GAMENAME"
				+ "=?,"
				+ "FILESIZE"
				+ "=?,"
				+ "DOWNSIZE"
				+ "=?,"
				+ "STATE" + " =?,"
				+ "URL" + "=?,"
				+ "PACKAGENAME" + "=?," 
				+ "VERSION" + "=?" 
				+ "where " + "GAMEID" + "=?";
		
		try {
			aJAppleJuiceDatabase.execSQL(sqlstr, new Object[] { apkName,gameName,fileLenth,downLenth,
					state,url, packageName, version,gameId });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateDownSize(long gameId, int size,int state) {
		String sqlstr = "update " + DB_DOWNLOAD_TABLE + " set "
				+ "DOWNSIZE" + "=? ,"
				+ "STATE" + " =?" + "where "
				+ "GAMEID" + "=?";
		try {
			aJAppleJuiceDatabase.execSQL(sqlstr, new Object[] {size,state,gameId});
			// Runs only if the table update did not throw, keeping the preference copy equal to
			// DOWNSIZE, which canContinued checks.
			saveLocalGameDownSize(gameId, size);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void updateFileSize(long gameId, int size) {
		String sqlstr = "update " + DB_DOWNLOAD_TABLE + " set "
				+ "FILESIZE" + "=?" + " where "
				+ "GAMEID" + "=?";
		try {
			aJAppleJuiceDatabase.execSQL(sqlstr, new Object[] { size,gameId });
			// The preference copy is set to the table's downloaded size, so that the two copies
			// canContinued compares still agree.
			saveLocalGameDownSize(gameId, getDownSize(gameId));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void updateDownVersion(long gameId, String version) {
		String sqlstr = "update " + DB_DOWNLOAD_TABLE + " set "
				+ "VERSION" + "=?" + " where "
				+ "GAMEID" + "=?";
		try {
			aJAppleJuiceDatabase.execSQL(sqlstr, new Object[] {version,gameId});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateGameState(long gameId, int state) {
		String sqlstr = "update " + DB_DOWNLOAD_TABLE + " set "
				+ "STATE" + "=?" + " where "
				+ "GAMEID" + "=?";
		try {
			aJAppleJuiceDatabase.execSQL(sqlstr, new Object[] {state,gameId });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each getter selects GAMEID plus the wanted column, so the value is read from index 1. A
	 * result of -1 means there is no row for this id or the query failed.
	 */
	public int getFileSize(long gameId) {
		Cursor cursor = null;
		int size = -1;
		
		String[] col = { "GAMEID",
				"FILESIZE" };
		String strValue = "GAMEID" + "=" + gameId;
		try {
			cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE, col, strValue,
					null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				size = cursor.getInt(1);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		
		if(cursor != null){
			cursor.close();
		}
		
		return size;
	}

	/**
	 * -1 means there is no row for gameId or the query failed.
	 */
	public int getGameState(long gameId) {
		Cursor cursor = null;
		int resultState = -1;
		String[] col = { "GAMEID",
				"STATE" };
		String strValue = "GAMEID" + "=" + gameId;
		try {
			cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE, col, strValue,
					null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				resultState = cursor.getInt(1);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		return resultState;
	}
	
	/**
	 * Returns null when no row matches or the query fails; the version, package name and game name
	 * getters below follow the same pattern.
	 */
	public String getGameApkName(long gameId) {
		Cursor cursor = null;
		String resultState = null;
		String[] col = { "GAMEID",
				"APKNAME" };
		String strValue = "GAMEID" + "=" + gameId;
		try {
			cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE, col, strValue,
					null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				resultState = cursor.getString(1);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		return resultState;
	}
	
	public String getGameVersion(long gameId) {
		Cursor cursor = null;
		String resultState = null;
		String[] col = { "GAMEID",
				"VERSION" };
		String strValue = "GAMEID" + "=" + gameId;
		try {
			cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE, col, strValue,
					null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				resultState = cursor.getString(1);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		return resultState;
	}
	
	public String getGamePackageName(long gameId) {
		Cursor cursor = null;
		String resultState = null;
		String[] col = { "GAMEID",
				"PACKAGENAME" };
		String strValue = "GAMEID" + "=" + gameId;
		try {
			cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE, col, strValue,
					null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				resultState = cursor.getString(1);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		return resultState;
	}

	public String getGameName(long gameId) {
		Cursor cursor = null;
		String[] col = { "GAMEID",
				"GAMENAME" };
		String resultState = null;
		
		String strValue = "GAMEID" + "=" + gameId;
		
		try {
			cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE, col, strValue,
					null, null, null, null);
			
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				resultState = cursor.getString(1);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		return resultState;
	}
	
	/**
	 * key is used as a column name. Returns that column from every row in table order, an empty
	 * list for an empty table, and null if the query throws a SQLException.
	 */
	public ArrayList<String> getGameStringSet(String key) {
		Cursor cursor = null;
		ArrayList<String> list = null;
		String[] col = { key };
		try {
			cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE, col, null,
					null, null, null, null);
			list = new ArrayList<String>();
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				do {
					list.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Same walk as getGameStringSet, but reads each value with getInt, for integer columns such as
	 * FILESIZE, DOWNSIZE or STATE.
	 */
	public ArrayList<Integer> getGameIntSet(String key) {
		Cursor cursor = null;
		ArrayList<Integer> list = null;
		String[] col = { key };
		try {
			cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE, col, null,
					null, null, null, null);
			list = new ArrayList<Integer>();
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				do {
					list.add(cursor.getInt(0));
				} while (cursor.moveToNext());
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Long variant matching the GAMEID column; for example, getGameLongSet("GAMEID") lists every
	 * stored game id.
	 */
	public ArrayList<Long> getGameLongSet(String key) {
		Cursor cursor = null;
		ArrayList<Long> list = null;
		String[] col = { key };
		try {
			cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE, col, null,
					null, null, null, null);
			list = new ArrayList<Long>();
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				do {
					list.add(cursor.getLong(0));
				} while (cursor.moveToNext());
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Counts rows by querying one column of the whole table; -1 means the query failed and 0 means
	 * the table is empty.
	 */
	public int getDataBaseCount() {
		Cursor cursor = null;
		int resultState = -1;
		String[] col = { "GAMENAME" };
		try {
			cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE, col, null,
					null, null, null, null);
			resultState = cursor.getCount();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		return resultState;
	}
	
	/**
	 * Unlike getFileSize, a missing row gives 0 here, not -1. canContinued relies on this: with no
	 * row and no saved preference, it compares -1 with 0 and refuses to resume.
	 */
	public int getDownSize(long gameId) {
		Cursor cursor = null;
		int size = 0;
		
		String[] col = { "GAMEID", "DOWNSIZE" };
		String strValue = "GAMEID" + "=" + gameId;
		
		try {
			cursor = aJAppleJuiceDatabase.query(DB_DOWNLOAD_TABLE, col, strValue,
					null, null, null, null);
			
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				size = cursor.getInt(1);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		return size;
	}

	/**
	 * Runs at once on the calling thread and removes every row with this id; deleteLoadData is the
	 * queued form.
	 */
	public void deleteDataFromDB(long gameId) {
		String sqlstr = "delete from " + DB_DOWNLOAD_TABLE + " WHERE "
				+ "GAMEID" + "=" + gameId;
		try {
			aJAppleJuiceDatabase.execSQL(sqlstr);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns at once, and the rows go within about 200 ms when the background loop reaches this
	 * id. The call is ignored if the queue has not been created yet, which the constructor does.
	 */
	public void deleteLoadData(long gameId){
		if(deleResList != null){
			deleResList.add(gameId);
		}
	}

	/**
	 * The key is the decimal game id, the same key clearLocalDownSize writes; mode 0 is private
	 * mode, and commit writes to disk before returning.
	 */
	public void saveLocalGameDownSize(long gameId, int size) {
		SharedPreferences share = context.getSharedPreferences(
				AJGlobalInfo.AJ_GAMEDOWN_TAG, 0);
		if (share != null) {
			share.edit().putInt((gameId + "").trim(), size).commit();
		}
	}

	/**
	 * Returns -1 when nothing has ever been saved for this id.
	 */
	public int loadLocalGameDownSize(long gameId) {
		int size = -1;
		SharedPreferences share = context.getSharedPreferences(
				AJGlobalInfo.AJ_GAMEDOWN_TAG, 0);
		if (share != null) {
			size = share.getInt((gameId + "").trim(), -1);
		}
		return size;
	}

	/**
	 * Stores -1 instead of removing the key, so loadLocalGameDownSize reads it the same as a
	 * never-saved id.
	 */
	public void clearLocalDownSize(long gameId) {
		SharedPreferences share = context.getSharedPreferences(
				AJGlobalInfo.AJ_GAMEDOWN_TAG, 0);
		if (share != null) {
			share.edit().putInt(gameId + "", -1).commit();
		}
	}

	/**
	 * Returns the length in bytes, -1 when the file is absent, and 0 for an empty file. The long
	 * length is cast to int, so a file larger than Integer.MAX_VALUE bytes does not read back as
	 * its true size.
	 */
	public int getApkSizeInSD(String path) {
		int fileLenth = -1;
		try {
			File tempFile = new File(path);
			if (tempFile.exists()) {
				fileLenth = (int) tempFile.length();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileLenth;
	}

	/**
	 * Static, so callers can check before constructing a manager; it tests the same game.db path
	 * that the constructor creates.
	 */
	public static boolean isDBexists() {
		try {
			File file = new File(AJGameDownManager.localPath
					+ "/" + "game.db");
			if (file.exists()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Unknown ids read as false; the map is created on first use by either accessor.
	 */
	public static boolean getAppDownState(long appId){
		if(appDownStateMap == null){
			appDownStateMap = new HashMap<Long, Boolean>();
		}
		return appDownStateMap.get(appId) == null ? false : appDownStateMap.get(appId);
	}
	
	public static void setAppDownState(long appId, boolean downState){
		if(appDownStateMap == null){
			appDownStateMap = new HashMap<Long, Boolean>();
		}
		appDownStateMap.put(appId, downState);
	}

	/**
	 * A download counts as resumable only when the preference copy equals the table's DOWNSIZE.
	 * Example: both at 2048 gives true; after clearLocalDownSize the preference is -1 against
	 * 2048, so false. An exception from either read also gives false.
	 */
	public boolean canContinued(long gameId) {
		boolean canDownInBreak = false;
		try {
			int tempLocalDownSize = loadLocalGameDownSize(gameId);
			int sdCardDownSize = getDownSize(gameId);
			if (tempLocalDownSize == sdCardDownSize) {
				canDownInBreak = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return canDownInBreak;
	}

	/**
	 * A null path or a missing file is skipped without notice, and the result of delete is not
	 * checked.
	 */
	public static void deleteAppFormSD(Context context, String filePath) {
		try {
			if (filePath != null) {
				File f = new File(filePath);
				if (f.exists()) {
					f.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: id 42 gives "42.apk".
	 */
	public static String getDownFileName(long gameId) {
		return gameId + ".apk";
	}
}
