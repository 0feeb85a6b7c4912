/*
 * Persists game detail records in the game_info SQLite table, one row per game id, through the
 * DBManager passed to the constructor. createTable, upgradeTable and recreateTable are the
 * TableManager hooks that run against a raw SQLiteDatabase during schema setup. The insert and
 * query methods go through DBManager at run time. Both write paths first call isHavingInfo and
 * then choose either an UPDATE matched on gameId or a plain INSERT, so a game keeps a single row
 * as long as all writes go through these methods. The icon is stored as a BLOB next to the text
 * fields and can be written or read on its own.
 */
package com.garbelix.ledou.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garbelix.ledou.common.data.GameInfo;
import com.garbelix.ledou.utils.BitmapUtils;
import com.garbelix.ledou.utils.Logger;

/**
 * game info Table manager
 */
public class GameInfoTableManager implements TableManager, 
	DBStrings.Tables.GameInfoTable, GameInfo.GameInfoColumn {
    
    private static final String TAG = "GameInfoTableManager";
    
	/**
	 * Used for every run-time query, insert and update; the schema methods work on the
	 * SQLiteDatabase they are handed instead.
	 */
	private DBManager mDBHelper;
	
	/**
	 * Shared selection for per-game lookups; the id is bound as a string, and since gameId has
	 * TEXT affinity, stored ids are text too, so the two compare equal.
	 */
	private static final String WHERE_GAMEID = "gameId=?";
	
	public GameInfoTableManager(DBManager context) {
		mDBHelper = context;
	}

	/**
	 * Creates the schema inside its own transaction; the same column list is repeated in
	 * upgradeTable and recreateTable, so a schema change has to be made in all three places.
	 */
	@Override
	public void createTable(SQLiteDatabase db) {
	    Logger.d("DBHelper", "GameInfoTableManager createTable");
		db.beginTransaction();
		try {
			db.execSQL("CREATE TABLE game_info (id INTEGER PRIMARY KEY autoincrement, gameId TEXT, type TEXT, latest TEXT, bbsUrl TEXT, sIconSrc TEXT, singleUrl TEXT, gameName TEXT, starUrl TEXT, score TEXT, hot TEXT, gameRate TEXT, totalComments TEXT, isNetGame TEXT, playUrl TEXT, picUrl1 TEXT, commentUrl TEXT, subject TEXT, detail TEXT, picUrl4 TEXT, picUrl5 TEXT, size TEXT,sIconSrcBmp BLOB);");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Migrates an existing game_info table to the current schema, or creates it if it is absent,
	 * and returns false on every path. An empty old table is simply dropped and recreated.
	 * Otherwise only the columns that exist both in the old table and in COLUMNS are carried over.
	 */
	@Override
	public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Logger.d("DBHelper", "GameInfoTableManager upgradeTable");
		// Is there a same table?
		if (DBManager.existTable(db, "game_info")) {
			// Check empty
			StringBuilder sbColumnNames = null, querySql = new StringBuilder();
			// One row is enough to tell whether the table holds data and, through the cursor's
			// column names, which columns the old schema has.
			querySql.append("SELECT * FROM game_info LIMIT 1;");
			Cursor c = null;
			
			try {
				c = db.rawQuery(querySql.toString(), null);
				if (c == null || !c.moveToNext()) { // Empty table
					Logger.d(TAG, "Drop old empty table and recreate new version of table.");
					recreateTable(db);
					return false;
				}
				// Example: if the old table has gameId and gameName among COLUMNS, the builder
				// becomes ",gameId,gameName"; the leading comma is deleted below, giving
				// "gameId,gameName" for both the insert list and the select list.
				for (String columnName : COLUMNS) {
					if (c.getColumnIndex(columnName) > -1) {
						if (sbColumnNames == null) {
							sbColumnNames = new StringBuilder();
						}
						sbColumnNames.append(",").append(columnName);
					}
				}
				
				// When none of COLUMNS exists in the old table, no migration runs and the old
				// table is left as it is.
				if (sbColumnNames != null && sbColumnNames.length() > 0) {
					// import data from old table
					sbColumnNames.delete(0, 1);
					
					// Rename, create, copy and drop run in one transaction. If any step throws
					// SQLException, setTransactionSuccessful is skipped and endTransaction rolls
					// everything back, so the old table and its data stay under the original name.
					db.beginTransaction();
					try {
					    Logger.d(TAG, "Import old data - begin");
						querySql.setLength(0);
						db.execSQL(querySql.append("ALTER TABLE game_info RENAME TO game_info_tmp;").toString());
						
						querySql.setLength(0);
						db.execSQL(querySql.append("CREATE TABLE game_info (id INTEGER PRIMARY KEY autoincrement, gameId TEXT, type TEXT, latest TEXT, bbsUrl TEXT, sIconSrc TEXT, singleUrl TEXT, gameName TEXT, starUrl TEXT, score TEXT, hot TEXT, gameRate TEXT, totalComments TEXT, isNetGame TEXT, playUrl TEXT, picUrl1 TEXT, commentUrl TEXT, subject TEXT, detail TEXT, picUrl4 TEXT, picUrl5 TEXT, size TEXT,sIconSrcBmp BLOB);").toString()
								);
						
						querySql.setLength(0);
						db.execSQL(querySql.append("INSERT INTO game_info")
								.append(" (").append(sbColumnNames).append(") ")
								.append("SELECT ").append(sbColumnNames).append(" FROM ")
								.append("game_info_tmp;").toString()
								);
						
						querySql.setLength(0);
						db.execSQL(querySql.append("DROP TABLE game_info_tmp;").toString());
						
						Logger.d(TAG, "Import old data - done ");
						
						db.setTransactionSuccessful();
					} catch (SQLException se) {
						// Give up storing old data
						Logger.d(TAG, "Error occurs while upgrading - " + se);
					} finally {
						db.endTransaction();
					}
				}
			} finally {
				// The cursor stays open through recreateTable and the migration, and is closed
				// here on every path, including the early return for an empty table.
				if (c != null) {
					c.close();
				}
			}
		} else {
			createTable(db);
		}
		
		return false;
	}

	/**
	 * Drops game_info if it exists and creates it again, which discards all rows; an SQLException
	 * is logged and rolled back instead of being thrown.
	 */
	@Override
	public void recreateTable(SQLiteDatabase db) {
	    Logger.d("DBHelper", "GameInfoTableManagerrecreat table");
		db.beginTransaction();
		try {
			if (DBManager.existTable(db, "game_info")) {
			    Logger.d(TAG, "drop table");
				db.execSQL("DROP TABLE game_info;");
			}
			
			db.execSQL("CREATE TABLE game_info (id INTEGER PRIMARY KEY autoincrement, gameId TEXT, type TEXT, latest TEXT, bbsUrl TEXT, sIconSrc TEXT, singleUrl TEXT, gameName TEXT, starUrl TEXT, score TEXT, hot TEXT, gameRate TEXT, totalComments TEXT, isNetGame TEXT, playUrl TEXT, picUrl1 TEXT, commentUrl TEXT, subject TEXT, detail TEXT, picUrl4 TEXT, picUrl5 TEXT, size TEXT,sIconSrcBmp BLOB);");
			db.setTransactionSuccessful();
		} catch (SQLException se) {
		    Logger.d(TAG, "Error while recreating table - " + se);
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Writes every field of gameInfo under its game id and returns the result of DBManager.update
	 * or insert. It returns -1 without touching the database when gameId is negative. An existing
	 * row is updated in place rather than duplicated.
	 */
	public int insertGameInfo(GameInfo gameInfo){

	    Logger.d(TAG, "insertGameInfo, id= " + gameInfo.gameId);
	    int result = -1;

	    if (gameInfo.gameId >= 0) {
	        final boolean exist = isHavingInfo(gameInfo.gameId);
	        
	        ContentValues values = new ContentValues();
	        values.put("gameId", gameInfo.gameId);
	        values.put("type", gameInfo.gameType);
	        values.put("latest", gameInfo.latest);
	        values.put("bbsUrl", gameInfo.bbsUrl);
	        values.put("sIconSrc", gameInfo.iconSrc);
	        values.put("singleUrl", gameInfo.singleUrl);
	        values.put("gameName", gameInfo.gameName);
	        values.put("starUrl", gameInfo.starUrl);
	        values.put("score", gameInfo.score);
	        values.put("hot", gameInfo.hot);
	        values.put("gameRate", gameInfo.gameRate);
	        values.put("totalComments", gameInfo.totalComments);
	        values.put("isNetGame", gameInfo.isNetGame);
	        values.put("playUrl", gameInfo.playUrl);
	        values.put("picUrl1", gameInfo.picUrlOne);
	        values.put("commentUrl", gameInfo.commentUrl);
	        values.put("subject", gameInfo.subject);
	        values.put("detail", gameInfo.detail);
	        values.put("picUrl4", gameInfo.picUrlFour);
	        values.put("picUrl5", gameInfo.picUrlFive);
	        values.put("size", gameInfo.size);
	        // The icon column is included only when a bitmap is present, so an update with a null
	        // bitmap keeps the icon already stored for that game.
	        if (gameInfo.iconSrcBmp != null ) {
	            values.put("sIconSrcBmp", BitmapUtils.bitmapToBytes(gameInfo.iconSrcBmp));
	        }

	        if (exist) {
	            Logger.d(TAG, "update DownloadInfo data = " + gameInfo.gameId);
	            result = mDBHelper.update("game_info", 
	                    values, 
	                    WHERE_GAMEID, 
	                    new String[] {String.valueOf(gameInfo.gameId)}
	            );
	        } else {
	            Logger.d(TAG, "insert DownloadInfo data = " + gameInfo.gameId);
	            result = mDBHelper.insert("game_info", values);
	        }
	    }
	    return result;
	}
	
	/**
	 * Returns the first row matching gameID as a GameInfo, or null when no row matches or reading
	 * fails; exceptions are printed, not thrown.
	 */
	public GameInfo queryGameInfo(int gameID) {
	    Logger.d(TAG, "query gameInfo, id= " + gameID);

	    GameInfo gameInfo = null;

	    final Cursor cursor = mDBHelper.query("game_info",
	            null,
	            WHERE_GAMEID,
	            new String[] { String.valueOf(gameID) }, null);

	    try {
	        final int count = cursor.getCount();
	        if (count > 0) {
	            gameInfo = new GameInfo();
	            cursor.moveToFirst();

	            gameInfo.gameId = cursor.getInt(cursor
	                    .getColumnIndex("gameId"));
	            gameInfo.gameType = cursor.getString(cursor.getColumnIndex("type"));
	            // latest is written as a boolean, which SQLite keeps as 1 or 0, so it is read back
	            // as an int and compared with 1.
	            gameInfo.latest = cursor.getInt(cursor.getColumnIndex("latest")) == 1 ? true : false;
	            gameInfo.bbsUrl = cursor.getString(cursor.getColumnIndex("bbsUrl"));
	            gameInfo.iconSrc = cursor.getString(cursor.getColumnIndex("sIconSrc"));
	            gameInfo.singleUrl = cursor.getString(cursor.getColumnIndex("singleUrl"));
	            gameInfo.gameName = cursor.getString(cursor
	                    .getColumnIndex("gameName"));
	            gameInfo.starUrl = cursor.getString(cursor
                        .getColumnIndex("starUrl"));
	            gameInfo.score = cursor.getString(cursor
                        .getColumnIndex("score"));
	            gameInfo.hot = cursor.getString(cursor
                        .getColumnIndex("hot"));
	            gameInfo.gameRate = cursor.getInt(cursor
                        .getColumnIndex("gameRate"));
	            gameInfo.totalComments = cursor.getString(cursor
                        .getColumnIndex("totalComments"));
	            gameInfo.isNetGame = cursor.getString(cursor
                        .getColumnIndex("isNetGame"));
	            gameInfo.playUrl = cursor.getString(cursor
                        .getColumnIndex("playUrl"));
	            gameInfo.picUrlOne = cursor.getString(cursor
                        .getColumnIndex("picUrl1"));
	            gameInfo.commentUrl = cursor.getString(cursor
                        .getColumnIndex("commentUrl"));
	            gameInfo.subject = cursor.getString(cursor
                        .getColumnIndex("subject"));
	            gameInfo.detail = cursor.getString(cursor
                        .getColumnIndex("detail"));
	            gameInfo.picUrlFour = cursor.getString(cursor
                        .getColumnIndex("picUrl4"));
	            gameInfo.picUrlFive = cursor.getString(cursor
                        .getColumnIndex("picUrl5"));
	            gameInfo.size = cursor.getString(cursor
                        .getColumnIndex("size"));
	            gameInfo.iconSrcBmp = BitmapUtils.bytesToBimap(cursor.getBlob(cursor.getColumnIndex("sIconSrcBmp")));

	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (cursor != null) {
	            try {
	                cursor.close();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }

	    return gameInfo;
	}
	
	/**
	 * Stores only the icon bytes for gameId and returns -1 when gameId is negative or iconBmp is
	 * null. A new row created here has only gameId and the icon set; every other column stays null
	 * until insertGameInfo fills it.
	 */
	public int insertIcon(int gameId, byte[] iconBmp) {
	    Logger.d(TAG, "insert icon, id= " + gameId);
	    int result = -1;

	    if (gameId >= 0 && iconBmp != null) {
	        final boolean exist = isHavingInfo(gameId);
	        
	        ContentValues values = new ContentValues();
	        values.put("gameId", gameId);
	        values.put("sIconSrcBmp", iconBmp);

	        if (exist) {
	            Logger.d(TAG, "update icon, id = " + gameId);
	            result = mDBHelper.update("game_info", 
	                    values, 
	                    WHERE_GAMEID, 
	                    new String[] {String.valueOf(gameId)}
	            );
	        } else {
	            Logger.d(TAG, "insert icon, id = " + gameId);
	            result = mDBHelper.insert("game_info", values);
	        }
	    }
	    return result;
	}
	
	/**
	 * Reads only the icon column for gameID and returns null when no row matches or reading fails.
	 */
	public byte[] queryIconById(int gameID) {
	    Logger.d(TAG, "query icon, id= " + gameID);

	    byte[] icon = null;

	    final Cursor cursor = mDBHelper.query("game_info",
	            new String[] {"sIconSrcBmp"},
	            WHERE_GAMEID,
	            new String[] { String.valueOf(gameID) }, null);

	    try {
	        final int count = cursor.getCount();
	        if (count > 0) {
                cursor.moveToFirst();
                icon = cursor.getBlob(cursor.getColumnIndex("sIconSrcBmp"));
	            Logger.d(TAG, "icon.length " + icon.length);
	        } 
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (cursor != null) {
	            try {
	                cursor.close();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    Logger.d(TAG, "icon = " + icon);
	    return icon;
	}
	
	/**
	 * True when at least one row has this gameId; both write methods use it to choose between
	 * update and insert. The cursor is closed before returning.
	 */
	private boolean isHavingInfo(int gameId) {
	    
	    boolean result = false;
	    Logger.d(TAG, "queryInfo gameId = " + gameId);
	    final Cursor cursor = mDBHelper.query(
                "game_info", null, WHERE_GAMEID, new String[] {String.valueOf(gameId)}, null);
	    if (null != cursor) {
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
        }

	    return result;
	}
}
