/*
 * Stores per-game download progress and flash launch data in one SQLite table named download, with
 * rows matched by a numeric gameId string. The schema methods work on the SQLiteDatabase the
 * caller passes in, while the row methods go through the shared DBManager. Each row write first
 * passes checkGameId, then isHavingInfo decides whether to update the matching row or insert a new
 * one. As a result, the writers for download sizes, flash metadata, the icon and the file name
 * each fill different columns of the same row. Reads turn that row back into a DownloadInfo, a
 * FlashInfo built by AppEngine, a Bitmap or a download percentage.
 */
package com.garbelix.ledou.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.common.data.DownloadInfo;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.utils.Logger;
import com.garbelix.ledou.utils.PreferencesUtil;

import java.io.File;

/**
 * Table and column names, and the COLUMNS list used when migrating, come from the implemented
 * DBStrings interfaces.
 */
public class DownloadTableManager implements TableManager, DBStrings.Tables.DownloadTable, DBStrings.Columns.Download {

	private static final String TAG = "DownloadTableManager";

	/**
	 * Used by every row-level method; createTable, upgradeTable and recreateTable ignore it and
	 * use the database passed to them.
	 */
	private DBManager mDBHelper;

    /**
     * Selection shared by every lookup and update below; the single ? is bound to the game id
     * text.
     */
    private static final String WHERE_GAMEID = "gameId=?";

    private static final String WHERE_FLASHURL = "flashurl=?";

    /**
     * The helper is kept for the object's lifetime, and every later query, insert and update goes
     * through it.
     */
    protected DownloadTableManager(DBManager dbHelper) {
        mDBHelper = dbHelper;
    }

    /**
     * Creates the table and its (url, filename) index in one transaction, so a failure leaves
     * neither behind; under SQLite's type rules the declared LONG and BYTE columns get numeric
     * affinity.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
    	Logger.d("DBHelper", "DownloadTableManager createTable");
        db.beginTransaction();
		try {
	        String sql = "CREATE TABLE download ("
	        		+ "id INTEGER PRIMARY KEY autoincrement, "
	        		+ "gameId TEXT, "
	        		+ "flashurl TEXT, "
	        		+ "imtt TEXT, "
	        		+ "imtts TEXT, "
	        		+ "newlist TEXT, "
	        		+ "mainver TEXT, "
	        		+ "cookie TEXT, "
	        		+ "flashvars TEXT, "
	        		+ "playURL TEXT, "
	        		+ "url TEXT, "
	        		+ "filename TEXT, "
	        		+ "totalsize LONG, "
	        		+ "downloadsize LONG, "
	        		+ "status BYTE, "
	        		+ "gamename TEXT, "
	        		+ "gameiconurl TEXT, "

					+ "icon BLOB,"
					+ "minver TEXT,"
					+ "imttsapi TEXT"
	        		+ ");";
	        db.execSQL(sql);

	        sql = "CREATE INDEX url_fileName_index on download (url, filename);";
	        db.execSQL(sql);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

    }

    /**
     * Keeps existing rows across a schema change by copying only the columns the old and new
     * layouts share. When upgrading from version 14, it also merges the flash_manifest table into
     * download and then drops it. Every path returns false, success included.
     */
    @Override
    public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    	Logger.d("DBHelper", "DownloadTableManager upgradeTable");
		StringBuilder sbColumnNames;

    	// Without a download table there is nothing to migrate, so the table is simply created.
    	if (DBManager.existTable(db, "download")) {
    		/*check old table have Column*/
    		final String querySql = "SELECT * FROM download LIMIT 1;";
    		Cursor c = db.rawQuery(querySql, null);

    		try {
    			// Reading a single row shows whether any data exists and also exposes the old
    			// column set through the cursor.
    			if(c == null || !c.moveToNext()) {
	    			/* old table has no data, so didn't need to move data */
	    			Logger.d(TAG, "Drop old empty table and recreate new version of table.");
					recreateTable(db);
				} else {
					sbColumnNames = new StringBuilder();
					String columnName;
					// Collects each name in COLUMNS that the old table also has; for example, an
					// old table with only gameId and url leaves the builder holding ,gameId,url.
					for (String column : COLUMNS) {
						columnName = column;
						if(c.getColumnIndex(columnName) > -1) {
							sbColumnNames.append(",");
							sbColumnNames.append(columnName);
						}
					}
					// With no shared column nothing can be copied, so the method returns and
					// leaves the old table as it is.
					if(sbColumnNames.length() <= 0) {
						return false;
					}
					// Strips the leading comma, turning ,gameId,url into gameId,url.
					sbColumnNames.delete(0, 1);
					/* BEGIN - move old data to new table */
					db.beginTransaction();
		    		try {
						Logger.d(TAG, "Import old data - begin");

		    			// An index follows its table through a rename, and index names are unique
		    			// per database, so it must be dropped before the new table can create one
		    			// with the same name.
		    			String sql = "DROP INDEX url_fileName_index;";
		    			db.execSQL(sql);

		    			// Renaming keeps the old rows readable as download_tmp while the new table
		    			// takes the original name.
		    			sql = "ALTER TABLE download RENAME TO download_tmp;";
		    			db.execSQL(sql);

		    			sql = "CREATE TABLE download ("
		    	        		+ "id INTEGER PRIMARY KEY autoincrement, "
		    	        		+ "gameId TEXT, "
		    	        		+ "flashurl TEXT, "
		    	        		+ "imtt TEXT, "
		    	        		+ "imtts TEXT, "
		    	        		+ "newlist TEXT, "
		    	        		+ "mainver TEXT, "
		    	        		+ "cookie TEXT, "
		    	        		+ "flashvars TEXT, "
		    	        		+ "playURL TEXT, "
		    	        		+ "url TEXT, "
		    	        		+ "filename TEXT, "
		    	        		+ "totalsize LONG, "
		    	        		+ "downloadsize LONG, "
		    	        		+ "status BYTE, "
		    	        		+ "gamename TEXT, "
		    	        		+ "gameiconurl TEXT, "

								+ "icon BLOB,"
								+ "minver TEXT,"
								+ "imttsapi TEXT"
		    	        		+ ");";

		    	        db.execSQL(sql);

		    			// Copies only the shared columns, so columns new to this layout are NULL
		    			// in the copied rows; id values carry over when id is among the shared
		    			// names.
		    			sql = "INSERT INTO download (" + sbColumnNames.toString() + ") "
		    				  + "SELECT " + sbColumnNames.toString() + " FROM download_tmp;";
		    			Logger.d(TAG, "importSql: " + sql);

		    	        db.execSQL(sql);

		    	        sql = "DROP TABLE download_tmp;";
		    	        db.execSQL(sql);

		    	        sql = "CREATE INDEX url_fileName_index on download (url, filename);";
		    	        db.execSQL(sql);
		    	        /* END - move old data to new table */
		    	        Logger.d(TAG, "Import old data - done ");

		    	        db.setTransactionSuccessful();
		    		} catch (SQLException se) {
		    			Logger.d(TAG, "Error occurs while upgrading - " + se);
		    			return false;
		    		} finally {
		    			db.endTransaction();
		    		}
				}
    		} finally {
				if(c != null) {
					c.close();
				}
			}
    	} else {
    		createTable(db);
    	}

    	/**
    	 * Moves the flash information of the old flash_manifest table
    	 * into the download table
    	 */
    	if(oldVersion == 14
    	   && (newVersion >= 15 || newVersion <= 17)) {

    		// Runs whenever oldVersion is 14, because the newVersion test holds for any value. For
    		// each stored filename, it derives a gameId and looks up that game's flash_manifest
    		// row.
    		String querySql = "SELECT filename FROM download;";
    		Cursor c = db.rawQuery(querySql, null);

    		try {
    			String gameId;
    			String imtt = "";
    			String imtts = "";
    			String newlist = "";
    			String mainver = "";
    			String cookie = "";
    			String flashvars = "";
    			String playURL = "";

    			String sql;
    			Cursor cursor;
	    		while(c != null && c.moveToNext()) {
	    			String filename = c.getString(c.getColumnIndex("filename"));
	    			if(filename != null) {
						gameId = FlashInfo.getIdFromFilename(filename);
						// The values are reset for every row, so a game with no flash_manifest
						// entry gets empty strings instead of the previous game's values.
						imtt = imtts = newlist = mainver = cookie = flashvars = playURL = "";

	    				/**
	    				 * read flash_manifest to get the information of the flash
	    				 */
	    				querySql = "SELECT "
	    					+ "imtt" + ","
	    				    + "imtts" + ","
	    				    + "newlist" + ","
	    					+ "mainver" + ","
	    				    + "cookie" + ","
	    				    + "flashvars" + ","
	    				    + "playURL" + " "
	    					+ " FROM flash_manifest"
	    					+ " where gameId=?;";
	    				Logger.d(TAG, "querySql = " + querySql);

	    				// Only the first matching flash_manifest row is read; the cursor is closed
	    				// before the update starts.
	    				cursor = db.rawQuery(querySql, new String[] { String.valueOf(gameId) });
	    				if(cursor != null) {
	    					if(cursor.moveToNext()) {
	    						imtt = cursor.getString(cursor.getColumnIndex("imtt"));
	    						imtts = cursor.getString(cursor.getColumnIndex("imtts"));
	    						newlist = cursor.getString(cursor.getColumnIndex("newlist"));
	    						mainver = cursor.getString(cursor.getColumnIndex("mainver"));
	    						cookie = cursor.getString(cursor.getColumnIndex("cookie"));
	    						flashvars = cursor.getString(cursor.getColumnIndex("flashvars"));
	    						playURL = cursor.getString(cursor.getColumnIndex("playURL"));
	    					}
	    					cursor.close();
	    				}

	    				// Each row is updated in its own transaction, so a SQLException returns
	    				// false while the rows already updated stay committed.
	    				db.beginTransaction();
	    				try {
							Logger.d(TAG, "set gameId - begin");

	    					sql = "UPDATE download set "
	    						+ "gameId=?,"
	    						+ "imtt=?,"
	    						+ "imtts=?,"
	    						+ "newlist=?,"
	    						+ "mainver=?,"
	    						+ "cookie=?,"
	    						+ "flashvars=?,"
	    						+ "playURL=? "
	    						+ " WHERE filename=?;";

	    		            // String.valueOf turns a NULL column read from flash_manifest into the
	    		            // four-letter text null, while a game with no flash_manifest row keeps
	    		            // empty strings.
	    		            db.execSQL(sql, new Object[] {
	    		            		String.valueOf(gameId),
	    		            		String.valueOf(imtt),
	    		            		String.valueOf(imtts),
	    		            		String.valueOf(newlist),
	    		            		String.valueOf(mainver),
	    		            		String.valueOf(cookie),
	    		            		String.valueOf(flashvars),
	    		            		String.valueOf(playURL),
	    		            		filename });

	    		            db.setTransactionSuccessful();
	    				} catch (SQLException se) {
	    					Logger.d(TAG, "Error occurs while upgrading - " + se);
	    					return false;
	    				} finally {
	    					db.endTransaction();
	    				}
	    			}
	    		}

	    		/**
	    		 * delete table flash_manifest
	    		 */
	    		final String tableName = "flash_manifest";
	    		// flash_manifest is dropped only after the loop has visited every download row.
	    		if(DBManager.existTable(db, tableName)) {
	    			final String dropSql = "DROP TABLE " + tableName + ";";
	    			db.execSQL(dropSql);
	    		}
			} finally {
				if(c != null) {
					c.close();
				}
			}
    	}

    	return false;
    }

    /**
     * Drops and rebuilds the table in one transaction, discarding all rows. A SQLException is only
     * logged, and because the transaction is then not marked successful, the drop is rolled back
     * as well.
     */
    @Override
    public void recreateTable(SQLiteDatabase db) {
    	Logger.d("DBHelper", "DownloadTableManagerrecreat table");

		db.beginTransaction();
		try {
			if (DBManager.existTable(db, "download")) {
				Logger.d(TAG, "drop table");
				final String dropSql = "DROP TABLE download;";
				db.execSQL(dropSql);
			}

			String sql = "CREATE TABLE download ("
					+ "id INTEGER PRIMARY KEY autoincrement, "
					+ "gameId TEXT, "
					+ "flashurl TEXT, "
					+ "imtt TEXT, "
					+ "imtts TEXT, "
					+ "newlist TEXT, "
					+ "mainver TEXT, "
					+ "cookie TEXT, "
					+ "flashvars TEXT, "
					+ "playURL TEXT, "
					+ "url TEXT, "
					+ "filename TEXT, "
					+ "totalsize LONG, "
					+ "downloadsize LONG, "
					+ "status BYTE, "
					+ "gamename TEXT, "
					+ "gameiconurl TEXT, "

					+ "icon BLOB,"
					+ "minver TEXT,"
					+ "imttsapi TEXT"
					+ ");";
			db.execSQL(sql);

			sql = "CREATE INDEX url_fileName_index on download (url, filename);";
			db.execSQL(sql);

			db.setTransactionSuccessful();
		} catch (SQLException se) {
			Logger.d(TAG, "Error while recreating table - " + se);
		} finally {
			db.endTransaction();
		}
    }

    /**
     *
     * @param downInfo
     * @return the insert result for a new game, the update result for an
     *         existing one, or -1 if the game id is invalid
     */
    public int insertDownloadInfo(DownloadInfo downInfo) {

    	// Ids that do not parse as an int never reach the table, and the caller gets -1.
    	final boolean checkId = checkGameId(downInfo.mGameID);
    	int result = -1;
    	if(!checkId) {
    		return result;
    	}

    	// Updating the existing row instead of inserting keeps one row per game; note that mData
    	// is written to the flashurl column.
    	final boolean isHavingGameId = isHavingInfo(downInfo.mGameID);

    	ContentValues getDownloadContentValue = new ContentValues();

    	getDownloadContentValue.put("gameId", downInfo.mGameID);
    	getDownloadContentValue.put("flashurl", downInfo.mData);
    	getDownloadContentValue.put("url", downInfo.mUrl);
    	getDownloadContentValue.put("filename", downInfo.mFileName);
    	getDownloadContentValue.put("totalsize", downInfo.mTotalSize);
    	getDownloadContentValue.put("downloadsize", downInfo.mDownloadSize);
    	getDownloadContentValue.put("status", downInfo.mStatus);

    	if(isHavingGameId) {
    		Logger.d(TAG, "update DownloadInfo data = " + downInfo.mGameID);
    		result = mDBHelper.update("download", getDownloadContentValue, WHERE_GAMEID,
    				new String[] { downInfo.mGameID });
    	}else {
    		Logger.d(TAG, "insert DownloadInfo data = " + downInfo.mGameID);
    		// insert yields a long row id, which is narrowed to int here.
    		result = (int)mDBHelper.insert("download", getDownloadContentValue);
    	}
		return result;

    }

    /**
     * query the downloadInfo by game id
     * @param gameID
     * @return
     */
    public DownloadInfo queryDownloadInfo(String gameID) {
		Logger.d(TAG, "query DownloadInfo data = " + gameID);
    	DownloadInfo downInfo = null;
    	// Returns null when no row matches or reading throws; if several rows share the id, only
    	// the first is read.
    	Cursor cursor = mDBHelper.query("download", null, WHERE_GAMEID,
                new String[] { gameID }, null);

		try {

			int queryCount = cursor.getCount();
			if(queryCount > 0) {

				downInfo = new DownloadInfo();

				cursor.moveToFirst();
				downInfo.mGameID = cursor.getString(cursor.getColumnIndex("gameId"));

				downInfo.mData = cursor.getString(cursor.getColumnIndex("flashurl"));
				downInfo.mUrl = cursor.getString(cursor.getColumnIndex("url"));
	    		downInfo.mFileName = cursor.getString(cursor.getColumnIndex("filename"));
	    		downInfo.mTotalSize = cursor.getLong(cursor.getColumnIndex("totalsize"));
	    		downInfo.mDownloadSize = cursor.getLong(cursor.getColumnIndex("downloadsize"));
	    		// status is read as an int from its numeric column and narrowed back to a byte.
	    		downInfo.mStatus = (byte) cursor.getInt(cursor.getColumnIndex("status"));

			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    	return downInfo;
    }

    /**
     *
     * @param flashInfo
     * @return
     */
    public boolean insertFlashInfo(FlashInfo flashInfo) {

    	// Once the id check passes, this returns true from either branch without looking at the
    	// update or insert result.
    	final boolean checkId = checkGameId(flashInfo.gameId);
    	boolean result = false;
    	if(!checkId) {
    		return result;
    	}
    	final boolean isHavingGameId = isHavingInfo(flashInfo.gameId);
    	ContentValues getDownloadContentValue = new ContentValues();
    	// The mapping is not one-to-one by name: fastLinkUrl goes to playURL and imtt2 goes to
    	// imtts.
    	getDownloadContentValue.put("playURL", flashInfo.fastLinkUrl);
    	getDownloadContentValue.put("flashurl", flashInfo.flashUrl);
    	getDownloadContentValue.put("mainver", flashInfo.mainver);
    	getDownloadContentValue.put("newlist", flashInfo.newlist);
    	getDownloadContentValue.put("imtt", flashInfo.imtt);
    	getDownloadContentValue.put("imtts", flashInfo.imtt2);
    	getDownloadContentValue.put("flashvars", flashInfo.flashVars);
    	getDownloadContentValue.put("cookie", flashInfo.cookie);
    	getDownloadContentValue.put("gameId", flashInfo.gameId);
    	getDownloadContentValue.put("minver", flashInfo.minver);
    	getDownloadContentValue.put("imttsapi", flashInfo.imttsapi);

    	getDownloadContentValue.put("gamename", flashInfo.gameName);
    	getDownloadContentValue.put("gameiconurl", flashInfo.gameIconUrl);
    	getDownloadContentValue.put("icon", flashInfo.gameIcon);
    	if(isHavingGameId) {
    		Logger.d(TAG, "update FlashInfo data = " + flashInfo.gameId);
    		mDBHelper.update("download", getDownloadContentValue, WHERE_GAMEID,new String[] { flashInfo.gameId });
    		result = true;
    	}else {
    		Logger.d(TAG, "insert FlashInfo data = " + flashInfo.gameId);
    		long id = mDBHelper.insert("download", getDownloadContentValue);

			Logger.d(TAG, "insert id = " + id);
    		result = true;
    	}
    	return result;

    }

	/**
	 * query flashInfo from table
	 *
	 * @param data
	 * @return FlashInfo
	 */
    public FlashInfo queryFlashInfo(String data) {
		Logger.d(TAG, "query FlashInfo data = " + data);
    	FlashInfo mFlashInfo = null;
    	// Copies the first matching row into a Bundle and lets AppEngine.parseInfo build the
    	// FlashInfo from it. Under the bundle keys, data holds flashurl and playUrl holds playURL;
    	// any exception leaves the result null.
    	Cursor cursor = mDBHelper.query("download", null, WHERE_GAMEID,
                new String[] { data }, null);

		try {

			int queryCount = cursor.getCount();
			if(queryCount > 0) {

				cursor.moveToFirst();
				Bundle bundle = new Bundle();
				bundle.putString("gameId", cursor.getString(cursor
						.getColumnIndex("gameId")));
				bundle.putString("playUrl", cursor.getString(cursor
						.getColumnIndex("playURL")));
				bundle.putString("data", cursor.getString(cursor
						.getColumnIndex("flashurl")));
				bundle.putString("mainver", cursor.getString(cursor
						.getColumnIndex("mainver")));
				bundle.putString("newlist", cursor.getString(cursor
						.getColumnIndex("newlist")));
				bundle.putString("imtt", cursor.getString(cursor
						.getColumnIndex("imtt")));
				bundle.putString("imtts", cursor.getString(cursor
						.getColumnIndex("imtts")));
				bundle.putString("flashvars", cursor.getString(cursor
						.getColumnIndex("flashvars")));
				bundle.putString("cookie", cursor.getString(cursor
						.getColumnIndex("cookie")));

				bundle.putString("minver", cursor.getString(cursor
						.getColumnIndex("minver")));
				bundle.putString("imttsapi", cursor.getString(cursor
						.getColumnIndex("imttsapi")));

				bundle.putString("gameName", cursor.getString(cursor
						.getColumnIndex("gamename")));
				// qua and guid do not come from the table. guid is read from the QB_GUID
				// preference, with AppInfo.getSMGUID() passed as the default argument.
				bundle.putString("qua", AppInfo.getMQUA());
				bundle.putString("guid",
						PreferencesUtil.getString(
							    "QB_GUID",
							    AppInfo.getSMGUID()
					    ));

				bundle.putString("gameiconurl",
						cursor.getString(cursor.getColumnIndex("gameiconurl")));
				bundle.putByteArray("icon",
						cursor.getBlob(cursor.getColumnIndex("icon")));
				mFlashInfo = AppEngine.getInstance().parseInfo(bundle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    	return mFlashInfo;
    }

	/**
	 * query the game icon
	 *
	 * @param gameId
	 * @return
	 */
    public Bitmap queryGameIcon(String gameId) {
		Logger.d(TAG, "queryGameIcon gameId = " + gameId);
    	Bitmap mBitmap = null;
    	// Fetches only the icon column. A row whose icon is NULL makes in.length throw, the catch
    	// absorbs it, and null is returned.
    	Cursor cursor = mDBHelper.query("download", new String[] { "icon" },
    			WHERE_GAMEID,
                new String[] { gameId }, null);
		try {
			int queryCount = cursor.getCount();
			if (queryCount > 0) {
				cursor.moveToFirst();
				byte[] in = cursor.getBlob(cursor.getColumnIndex("icon"));
				// BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so an
				// invalid blob also yields null.
				mBitmap = BitmapFactory.decodeByteArray(in, 0, in.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			if (cursor != null) {
				cursor.close();
			}
		}
    	return mBitmap;
    }

    /**
     * insert gameicon information on download table
     *
     * @param gameId
     * @param gameIcon
     */
    public void insertGameIcon(String gameId, byte[] gameIcon) {

    	final boolean checkId = checkGameId(gameId);
    	if(!checkId) {
    		return;
    	}
	    final boolean isHavingGameId = isHavingInfo(gameId);
		final ContentValues getDownloadContentValue = new ContentValues();
	    getDownloadContentValue.put("icon", gameIcon);
	    if(isHavingGameId) {
		    Logger.d(TAG, "update GameIcon, gameId = " + gameId);
		    mDBHelper.update("download", getDownloadContentValue,
		    		WHERE_GAMEID, new String[] { gameId });
	    }else {
		    Logger.d(TAG, "insert GameIcon, gameId = " + gameId);
		    // A new row needs gameId set so that later WHERE_GAMEID lookups find it; the update
		    // branch already matches on it.
		    getDownloadContentValue.put("gameId", gameId);
		    long id = mDBHelper.insert("download", getDownloadContentValue);

			Logger.d(TAG, "insert id = " + id);
	    }
    }

    /**
     * store the download and total size of a game
     * @param gameId
     * @param downloadSize
     * @param totalSize
     * @return
     */
    public int insertDownloadSize(String gameId, long downloadSize,
    		long totalSize) {

    	final boolean checkId = checkGameId(gameId);
    	int result = -1;
    	if(!checkId) {
    		return result;
    	}
    	// totalsize written here is what queryDownloadRateById divides by, although the downloaded
    	// amount there comes from the file on disk rather than this column.
    	final boolean isHavingGameId = isHavingInfo(gameId);
    	ContentValues getDownloadContentValue = new ContentValues();
    	getDownloadContentValue.put("gameId", gameId);
    	getDownloadContentValue.put("downloadsize", downloadSize);
    	getDownloadContentValue.put("totalsize", totalSize);
    	if(isHavingGameId) {
    		result = mDBHelper.update("download", getDownloadContentValue, WHERE_GAMEID,new String[] { gameId });
    	}else {
    		result = (int)mDBHelper.insert("download", getDownloadContentValue);
    	}
		return result;

    }

    /**
     * Returns a percentage from 0 to 100, or -2 for an id that is not an int, -3 when no row
     * exists, -4 when the stored file is missing, and -1 when reading throws. For example, a
     * totalsize of 0 makes the division throw, which also ends at -1.
     */
    public int queryDownloadRateById(String gameId) {
    	int result = -1;

    	if (!checkGameId(gameId)) {
			return -2;
		}
    	if (!isHavingInfo(gameId)) {
			return -3;
		}

    	Cursor cursor = mDBHelper.query("download", new String[]{"totalsize","filename" ,"downloadsize"},
    			WHERE_GAMEID,
                new String[]{gameId}, null);

    	long totalSize;
    	long downloadSize;
    	String fileName;
    	File file;
    	try {

    		int queryCount = cursor.getCount();
			if (queryCount > 0) {
				cursor.moveToFirst();
				totalSize = cursor.getInt(cursor.getColumnIndex("totalsize"));
				fileName = cursor.getString(cursor.getColumnIndex("filename"));
				// A NULL filename makes the File constructor throw, and the catch turns that into
				// -1.
				file = new File(fileName);
				if (!file.exists()) {
					result = -4;
				} else {
					// the rate is taken from the size of the file on disk
					downloadSize = file.length();
					// Multiplying before dividing keeps integer precision: 512 bytes of 2048 gives
					// 51200 / 2048 = 25, and a file larger than totalsize is capped at 100.
					result = (int)(downloadSize * 100 / totalSize);
					if(result > 100){
						Logger.d(TAG, "result = " + result);
						result = 100;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    	Logger.d(TAG, "queryRate gameId = " + gameId + ";rate = " + result);
		return result;
    }

	/**
	 *
	 * @param data
	 * @return
	 */
	private boolean isHavingInfo(String data) {
		// True when at least one row has this gameId; a null cursor counts as no row.
		boolean result = false;
		Cursor cursor = mDBHelper.query("download", new String[]{"gameId"}, WHERE_GAMEID,
                new String[] { data }, null);

		if(cursor != null) {
			if(cursor.getCount() > 0){
				result = true;
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * check the gameId is can into table
	 * @param data
	 * @return true if gameId is an integer; false otherwise
	 */
	private boolean checkGameId(String data) {
		// Accepts any text Integer.parseInt accepts, negatives included, which are only logged. So
		// 42 and -5 pass, while 4.2, abc, null and 3000000000 fail, the last because it overflows
		// int.
		boolean result = false;

		try {
			int id = Integer.parseInt(data);
			if(id < 0) {
				Logger.d(TAG, "id = " + id);
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * replace the old cache path in the stored file names by the new one
	 * @param oldPath
	 * @param newPath
	 */
	public void changeCachePath(String oldPath, String newPath) {
		String[] colum = new String[]{"filename"};
		// Reads the filename of every row and rewrites those that begin with oldPath.
		Cursor cursor = mDBHelper.query("download", colum, null, null, null);


		try {
			int count = cursor.getCount();

			if (count > 0) {
				if (cursor != null) {
					cursor.moveToFirst();
					String fileName;
					String updateFileName;
					String gameId;
					ContentValues values;
					// The loop is bounded by the remaining count rather than by the result of
					// moveToNext.
					while ((cursor != null) && (count > 0)) {
						fileName = cursor
								.getString(cursor.getColumnIndex("filename"));
						if(fileName != null && fileName.startsWith(oldPath)) {
							// String.replace swaps every occurrence; with oldPath /sd/old and
							// newPath /sd/new, /sd/old/game becomes /sd/new/game.
							updateFileName = fileName.replace(oldPath, newPath);
							// The row to change is found by the gameId derived from the file name,
							// not by matching the filename column itself.
							gameId = FlashInfo.getIdFromFilename(fileName);
							values = new ContentValues();
							values.put("filename", updateFileName);
					        mDBHelper.update("download", values, WHERE_GAMEID,
					                new String[] { gameId });
						}
						cursor.moveToNext();
						count--;
					}
				}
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
	}

	/**
	 * @param gameId
	 * @param newFileName
	 * @return
	 */
	public int updateFileName(String gameId, String newFileName){

		final boolean checkId = checkGameId(gameId);
    	int result = -1;
    	if(!checkId) {
    		return result;
    	}
    	// When no row has this gameId, a new row holding only the filename is inserted, and its
    	// row id narrowed to int is returned.
    	final boolean isHavingGameId = isHavingInfo(gameId);
    	ContentValues getDownloadContentValue = new ContentValues();

    	getDownloadContentValue.put("filename", newFileName);

    	if(isHavingGameId) {
    		result = mDBHelper.update("download", getDownloadContentValue, WHERE_GAMEID,new String[] { gameId });
    	}else {
    		result = (int)mDBHelper.insert("download", getDownloadContentValue);
    	}
		return result;

	}

}
