/*
 * Keeps the user_info SQLite table of account records, whose rows are matched by the qq column and
 * looked up by sid. createTable, recreateTable and upgradeTable work on a raw SQLiteDatabase
 * passed in during setup. The row methods go through the DBManager given to the constructor.
 * insertUserInfo is an upsert: it first checks for a row with the same qq through isHavingQQInfo,
 * then updates or inserts, and deleteUserInfo makes the same check before deleting. The query
 * methods map cursor columns back onto UserInfo fields by column name.
 */
package com.garbelix.ledou.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garbelix.ledou.common.data.UserInfo;
import com.garbelix.ledou.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class UserInfoTableManager implements UserInfo.UserInfoColumn, TableManager,
		DBStrings.Tables.UserInfoTable {

	private static final String TAG = "UserInfoTableManager";

	/**
	 * Selection clauses with one placeholder; the value is bound through a selection-args array
	 * rather than spliced into the SQL text.
	 */
	private static final String WHERE_QQ = "qq=?";
	private static final String WHERE_SID = "sid=?";
	/**
	 * Used for every row-level read and write; the table-level methods use the db handed to them
	 * instead.
	 */
	private DBManager mDBHelper;

	public UserInfoTableManager(DBManager dbHelper) {
		mDBHelper = dbHelper;
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		Logger.d("DBHelper", "UserInfoTableManager createTable");
		// endTransaction in finally commits only if setTransactionSuccessful was reached, and
		// rolls back otherwise.
		db.beginTransaction();
		try {
			// This column list must match the CREATE statements in recreateTable and upgradeTable,
			// since all three build the same table.
			String tmpSql = "CREATE TABLE user_info (id INTEGER PRIMARY KEY autoincrement, qq TEXT, imgurl TEXT, nickname TEXT, imgarr BLOB, sid TEXT );";
			db.execSQL(tmpSql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void recreateTable(SQLiteDatabase db) {
		Logger.d("DBHelper", "UserInfoTableManagerrecreat table");
		db.beginTransaction();
		try {
			String tmpSql;
			// The drop happens only when the table exists, so this also works as a first-time
			// create.
			if (DBManager.existTable(db, "user_info")) {
				Logger.d(TAG, "drop table");
				tmpSql = "DROP TABLE user_info;";
				db.execSQL(tmpSql);
			}
			tmpSql = "CREATE TABLE user_info (id INTEGER PRIMARY KEY autoincrement, qq TEXT, imgurl TEXT, nickname TEXT, imgarr BLOB, sid TEXT );";
			db.execSQL(tmpSql);
			db.setTransactionSuccessful();
		} catch (SQLException se) {
			Logger.d(TAG, "Error while recreating table - " + se);

		} finally {
			db.endTransaction();
		}
	}

	@Override
	public boolean upgradeTable(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Logger.d("DBHelper", "UserInfoTableManager upgradeTable");

		// A missing table is created, an existing but empty one is rebuilt from scratch, and one
		// holding data is copied into the new schema.
		if (DBManager.existTable(db, "user_info")) {
			String sql = "SELECT * FROM user_info LIMIT 1;";
			Cursor cursor = db.rawQuery(sql, null);
			try {
				// Reading a single row is enough both to tell whether the table holds data and to
				// get the old column names from the cursor.
				if (cursor == null || !cursor.moveToNext()) {
					Logger.d(TAG,
							"Drop old empty table and recreate new version of table.");
					recreateTable(db);
					return false;
				}
				// Keep only the old columns that still exist in the current schema
				StringBuilder sbColumns = new StringBuilder();
				// A name is kept only if the old table's cursor has it. For example, if the old
				// table has qq and nickname but no sid, the builder holds ",qq,nickname", and the
				// first comma is then cut to give "qq,nickname".
				for (String column : COLUMNS) {
					if (cursor.getColumnIndex(column) > -1) {
						sbColumns.append(",");
						sbColumns.append(column);
					}
				}
				// With no shared column, nothing is copied and the old table is left as it is.
				if (sbColumns.length() > 0) {
					sbColumns.delete(0, 1);
					db.beginTransaction();
					try {
						Logger.d(TAG, "Import old data - begin");
						// Rename, create, copy and drop run in one transaction, so a failure at
						// any step leaves the original table in place.
						db.execSQL("ALTER TABLE user_info RENAME TO user_info_tmp;");
						String tmpSql = "CREATE TABLE user_info (id INTEGER PRIMARY KEY autoincrement, qq TEXT, imgurl TEXT, nickname TEXT, imgarr BLOB, sid TEXT );";
						db.execSQL(tmpSql);
						tmpSql = "INSERT INTO user_info ("
								+ sbColumns.toString() + ") SELECT "
								+ sbColumns.toString() + " FROM user_info_tmp;";
						db.execSQL(tmpSql);
						tmpSql = "DROP TABLE user_info_tmp;";
						db.execSQL(tmpSql);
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
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			createTable(db);
		}
		// Every path of this method returns false.
		return false;
	}

	/**
	 * Returns the update's affected-row count when a row with this qq exists, otherwise the
	 * insert's result. imgarr is written only when imgArr is non-null, so an update without an
	 * image keeps the stored blob.
	 */
	public int insertUserInfo(UserInfo item) {

		Logger.d(TAG, "insertUserInfo, qq= " + item.qq);
		boolean isExist = isHavingQQInfo(item.qq);
		ContentValues values = new ContentValues();
		values.put("qq", item.qq);
		values.put("imgurl", item.imgurl);
		values.put("nickname", item.nickname);
		values.put("sid", item.sid);
		if (item.imgArr != null) {
			values.put("imgarr", item.imgArr);
		}
		if (isExist) {
			Logger.d(TAG, "update DownloadInfo data = " + item.qq);
			return mDBHelper.update("user_info", values, WHERE_QQ,
					new String[] { String.valueOf(item.qq) });

		} else {
			Logger.d(TAG, "insert DownloadInfo data = " + item.qq);
			return mDBHelper.insert("user_info", values);
		}
	}

	/**
	 * Returns the first row whose sid matches, or null when there is none or reading fails.
	 * Exceptions are printed, not thrown.
	 */
	public UserInfo queryUserInfo(String sid) {

		UserInfo item = null;
		Logger.d(TAG, "queryUserInfo, sid= " + sid);
		Cursor cursor = mDBHelper.query("user_info", null, WHERE_SID,
				new String[] { String.valueOf(sid) }, null);
		try {
			int count = cursor.getCount();
			if (count > 0) {
				cursor.moveToFirst();
				item = new UserInfo();
				item.qq = cursor.getString(cursor
						.getColumnIndex("qq"));
				item.imgurl = cursor
						.getString(cursor
								.getColumnIndex("imgurl"));
				item.imgArr = cursor
						.getBlob(cursor
								.getColumnIndex("imgarr"));
				item.nickname = cursor
						.getString(cursor
								.getColumnIndex("nickname"));
				item.sid = cursor.getString(cursor
						.getColumnIndex("sid"));
				return item;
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
		return item;

	}

	public List<UserInfo> queryAllUserInfo() {
		Logger.d(TAG, "queryAllUserInfo");
		// The loop counts down from getCount() instead of testing moveToNext, so it runs once per
		// row. An empty table gives an empty list, and an error partway through returns the rows
		// read so far.
		List<UserInfo> mDownloadInfoList = new ArrayList<UserInfo>();
		Cursor cursor = mDBHelper.query("user_info", null);
		try {
			int count = cursor.getCount();
			cursor.moveToFirst();
			while (count > 0) {
				UserInfo item = new UserInfo();
				item.qq = cursor.getString(cursor
						.getColumnIndex("qq"));
				item.imgurl = cursor
						.getString(cursor
								.getColumnIndex("imgurl"));
				item.imgArr = cursor
						.getBlob(cursor
								.getColumnIndex("imgarr"));
				item.nickname = cursor
						.getString(cursor
								.getColumnIndex("nickname"));
				item.sid = cursor.getString(cursor
						.getColumnIndex("sid"));
				mDownloadInfoList.add(item);
				cursor.moveToNext();
				count--;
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
		return mDownloadInfoList;
	}

	/**
	 * The id is matched against the qq column. Returns -1 when no such row exists, otherwise
	 * DBManager.delete's result.
	 */
	public int deleteUserInfo(String id) {

		boolean isExist = isHavingQQInfo(id);
		if (!isExist) {
			return -1;
		}
		return mDBHelper.delete("user_info", WHERE_QQ, new String[] { id });
	}

	/**
	 * True when at least one row has this qq; a null cursor counts as no row. Only the qq column
	 * is fetched.
	 */
	public boolean isHavingQQInfo(String qq) {
		boolean ret = false;
		Logger.d(TAG, "queryInfo qq = " + qq);
		Cursor cursor = mDBHelper.query("user_info", new String[] { "qq" },
				WHERE_QQ, new String[] { qq }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				ret = true;
			}
			cursor.close();
		}
		return ret;
	}

}
