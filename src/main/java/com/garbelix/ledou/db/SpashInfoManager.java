/*
 * Keeps one splash image record in the splash_pic table: its download, start and end times, a url
 * and the picture bytes. The TableManager hooks create, migrate or recreate the table on a raw
 * SQLiteDatabase, and the remaining methods use the DBManager given to the constructor.
 * setSplashInfo empties the table before inserting, so the table holds at most one row written by
 * it. getSplashInfo caches the first row it reads in a field that neither setSplashInfo nor
 * clearSplashInfo resets, so once a row is loaded the same object is returned for the life of this
 * instance.
 */
package com.garbelix.ledou.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garbelix.ledou.common.data.SplashDbItem;
import com.garbelix.ledou.utils.Logger;

public class SpashInfoManager implements TableManager,DBStrings.Tables.SplashInfoTable {
    
    private static final String TAG = "SplashInfoTableManager";
    
    private DBManager mDBHelper;
    
    /**
     * Cached result of getSplashInfo; it stays null while the table is empty, so each call queries
     * again until a row is found.
     */
    private SplashDbItem splashInfo = null;
    
    public SpashInfoManager(DBManager context) {
        mDBHelper = context;
    }
    
    /**
     * Creates the table in its own transaction; the same statement appears in upgradeTable and
     * recreateTable and has to be kept in step with them.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        Logger.d("DBHelper", "SplashInfoTableManager createTable");
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE splash_pic (id INTEGER PRIMARY KEY autoincrement, download_time long, start_time long, end_time long, url TEXT, picture_content BLOB);");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Migrates an existing splash_pic table or creates it if it is missing, and returns false on
     * every path. An empty table is dropped and recreated; otherwise the shared columns are copied
     * into the new schema.
     */
    @Override
    public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("DBHelper", "SplashInfoTableManager upgradeTable");
        // Is there a same table?
        if (DBManager.existTable(db, "splash_pic")) {
            // Check empty
            StringBuilder sbColumnNames = null, querySql = new StringBuilder();
            querySql.append("SELECT * FROM splash_pic LIMIT 1;");
            Cursor c = null;
            
            try {
                c = db.rawQuery(querySql.toString(), null);
                if (c == null || !c.moveToNext()) { // Empty table
                    Logger.d(TAG, "Drop old empty table and recreate new version of table.");
                    recreateTable(db);
                    return false;
                }
                // Only names from COLUMNS that the old table also has are kept. For example, url
                // and picture_content yield "url,picture_content" once the leading comma is
                // deleted below.
                for (String columnName : COLUMNS) {
                    if (c.getColumnIndex(columnName) > -1) {
                        if (sbColumnNames == null) {
                            sbColumnNames = new StringBuilder();
                        }
                        sbColumnNames.append(",").append(columnName);
                    }
                }
                
                if (sbColumnNames != null && sbColumnNames.length() > 0) {
                    // import data from old table
                    sbColumnNames.delete(0, 1);
                    
                    // On SQLException, setTransactionSuccessful is never reached, so
                    // endTransaction rolls back the rename and copy and the old table stays
                    // intact.
                    db.beginTransaction();
                    try {
                        Logger.d(TAG, "Import old data - begin");
                        querySql.setLength(0);
                        db.execSQL(querySql.append("ALTER TABLE splash_pic RENAME TO splash_pic_tmp;").toString());
                        
                        querySql.setLength(0);
                        db.execSQL(querySql.append("CREATE TABLE splash_pic (id INTEGER PRIMARY KEY autoincrement, download_time long, start_time long, end_time long, url TEXT, picture_content BLOB);").toString()
                        );
                        
                        querySql.setLength(0);
                        db.execSQL(querySql.append("INSERT INTO splash_pic")
                                .append(" (").append(sbColumnNames).append(") ")
                                .append("SELECT ").append(sbColumnNames).append(" FROM ")
                                .append("splash_pic_tmp;").toString()
                        );
                        
                        querySql.setLength(0);
                        db.execSQL(querySql.append("DROP TABLE splash_pic_tmp;").toString());
                        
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
     * Drops and recreates splash_pic, discarding the stored splash; errors are logged and rolled
     * back rather than thrown.
     */
    @Override
    public void recreateTable(SQLiteDatabase db) {
        Logger.d("DBHelper", "SplashInfoTableManagerrecreat table");
        db.beginTransaction();
        try {
            if (DBManager.existTable(db, "splash_pic")) {
                Logger.d(TAG, "drop table");
                db.execSQL("DROP TABLE splash_pic;");
            }
            
            db.execSQL("CREATE TABLE splash_pic (id INTEGER PRIMARY KEY autoincrement, download_time long, start_time long, end_time long, url TEXT, picture_content BLOB);");
            db.setTransactionSuccessful();
        } catch (SQLException se) {
            Logger.d(TAG, "Error while recreating table - " + se);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes all splash rows, and skips clearTable when the table is already empty. The cached
     * splashInfo is left as it is.
     */
    public void clearSplashInfo() {
        if (isHavingInfo()) {
            mDBHelper.clearTable("splash_pic");
        }
    }
    
    /**
     * Returns the cached item if there is one; otherwise it loads the first row of splash_pic, or
     * returns null when the table is empty or reading fails.
     */
    public SplashDbItem getSplashInfo() {
        if (splashInfo == null) {
            final Cursor cursor = mDBHelper.query("splash_pic", null);
            try {
                final int count = cursor.getCount();
                if (count > 0) {
                    splashInfo = new SplashDbItem();
                    cursor.moveToFirst();
                    splashInfo.download_time = cursor.getLong(cursor.getColumnIndex("download_time"));
                    splashInfo.start_time = cursor.getLong(cursor.getColumnIndex("start_time"));
                    splashInfo.end_time = cursor.getLong(cursor.getColumnIndex("end_time"));
                    splashInfo.url = cursor.getString(cursor.getColumnIndex("url"));
                    splashInfo.imgArr = cursor.getBlob(cursor.getColumnIndex("picture_content"));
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

        return splashInfo;
    }
    
    /**
     * Replaces the stored splash with one new row and returns DBManager.insert's result. When
     * startTime or endTime is 0, it returns -1 and nothing is cleared or written.
     */
    public int setSplashInfo(long downloadTime, long startTime, long endTime, String url, byte[] imgArr) {
        int result = -1;
        if (startTime != 0 && endTime != 0) {
            if (isHavingInfo()) {
                mDBHelper.clearTable("splash_pic");
            }
            ContentValues values = new ContentValues();
            values.put("download_time", downloadTime);
            values.put("start_time", startTime);
            values.put("end_time", endTime);
            values.put("url", url);
            values.put("picture_content", imgArr);
            result = mDBHelper.insert("splash_pic", values);
        }
        return result;
    }
    
    /**
     * Checks for any row with a LIMIT 1 query and closes the cursor before returning.
     */
    private boolean isHavingInfo() {
        
        boolean result = false;
        String querySql = "SELECT * FROM splash_pic LIMIT 1;";
        Cursor cursor = mDBHelper.rawQuery(querySql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
        }
        return result;
    }
}
