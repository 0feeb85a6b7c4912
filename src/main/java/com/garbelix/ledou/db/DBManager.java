/*
 * Owns the app's single SQLite database, routes reads and writes to it, and notifies a per-table
 * listener after changes. getInstance creates one shared instance. Its constructor registers a
 * TableManager for each of five tables and then opens the database, so that SQLiteOpenHelper's
 * onCreate and onUpgrade can hand a fresh or outdated database to every registered manager to
 * create or upgrade its table. Every operation goes through getDBHelper, which builds the helper
 * lazily and returns its writable database. Writes made through methods that call
 * fireDataChangedListener pass the table name to the listener registered for that table.
 */
package com.garbelix.ledou.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garbelix.ledou.db.DBStrings.Tables.DownloadFailedTable;
import com.garbelix.ledou.db.DBStrings.Tables.DownloadTable;
import com.garbelix.ledou.db.DBStrings.Tables.GameInfoTable;
import com.garbelix.ledou.db.DBStrings.Tables.SplashInfoTable;
import com.garbelix.ledou.db.DBStrings.Tables.UserInfoTable;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.IManager;
import com.garbelix.ledou.engine.statistics.StatisticsManager;
import com.garbelix.ledou.utils.Logger;
import com.garbelix.ledou.utils.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 管理数据库操作
 */
public class DBManager implements IManager {
	/** Log output tag */
	public static final String TAG = "DBHelper";

	/**
	 * Equals the -1 that SQLiteDatabase.insert returns on failure, which insert passes through
	 * after its int cast.
	 */
	public static final int DB_INSERT_ERROR = -1;
	public static final int DB_NO_SPACE = -2;

	/** 数据库名称 */
	private static final String DB_NAME = "database";

	/** 数据库版本，每次数据表发生变化必须变更 */
	public static final int VER_2_2 = 10;
	public static final int VER_2_3 = 12;
	public static final int VER_2_5 = 14;
	public static final int VER_2_6 = 15;
	public static final int VER_2_6_3 = 16;
	public static final int VER_2_6_4 = 17;
	public static final int VER_2_7 = 17;
	public static final int VER_3_0_1 = 18;
	public static final int VER_3_0_1_1 = 19;
	public static final int VER_3_0_4 = 20;
	public static final int VER_3_1_1 = 21;
	/**
	 * Passed to OpenHelper as the schema version; raising it makes SQLiteOpenHelper call onUpgrade
	 * with the stored and new numbers, for example 20 and 21, and upgrade hands them to each table
	 * manager.
	 */
	public static final int VER_CURRENT = VER_3_1_1;// 当前版本
	/**
	 * Set in onUpgrade to the versions of the last upgrade; both stay 0 if no upgrade ran in this
	 * process.
	 */
	private int mOldVersion;
	private int mNewVersion;

	/** 数据变化类型 */
	public static final int DATA_DEL = 0;
	/**
	 * These type values reach fireDataChangedListener but are not forwarded, so listeners receive
	 * only the table name.
	 */
	public static final int DATA_ADD = 1;
	public static final int DATA_CHANGED = 2;

	/**
	 * Static counter for fallback database names, never reset, so each failed helper construction
	 * moves on to a new name.
	 */
	private static int tempIndex = 0;
	private static DBManager instance = null;
	/**
	 * Keyed by table name; create and upgrade walk this map, so a table is created or upgraded
	 * only if its manager is registered here.
	 */
	private HashMap<String, TableManager> tableManagers = null;
	/**
	 * Holds at most one listener per table: a second registration for the same name replaces the
	 * first.
	 */
	private HashMap<String, DataChangedListener> listeners;
	private Context mContext;

	private DBManager(Context c) {
		mContext = c;
		listeners = new HashMap<String, DataChangedListener>();
		tableManagers = new HashMap<String, TableManager>();

		//
		// DOWNLOAD TABLE
		TableManager downloadTableManager = new DownloadTableManager(this);
		addTableManager(DownloadTable.TABLE_NAME, downloadTableManager);
		TableManager statisticsInfoTableManager = new DownloadFailedInfoTableManager(
				this);
		addTableManager(DownloadFailedTable.TABLE_NAME,
				statisticsInfoTableManager);

		TableManager gameTablemanager = new GameInfoTableManager(this);
		addTableManager(GameInfoTable.TABLE_NAME, gameTablemanager);

		TableManager userTablemanager = new UserInfoTableManager(this);
		addTableManager(UserInfoTable.TABLE_NAME, userTablemanager);

		TableManager sapshTablemanager = new SpashInfoManager(this);
		addTableManager(SplashInfoTable.TABLE_NAME, sapshTablemanager);

		// Opening must come after all managers are registered, because the first open may call
		// onCreate or onUpgrade, which iterate tableManagers; a manager added later would miss
		// that schema setup.
		getDBHelper();
	}

	/**
	 * Lazy singleton: the Context of the first call is kept, and later calls return the same
	 * instance whatever context they pass.
	 */
	public static DBManager getInstance(Context context) {
		if (instance == null) {
			instance = new DBManager(context);
		}
		return instance;
	}

	private void addTableManager(String table, TableManager tableManager) {
		// Null names or managers are ignored; registering an existing name overwrites its manager.
		if (table != null && tableManager != null) {
			Logger.d(TAG, "addTableManager, table = " + table);
			tableManagers.put(table, tableManager);
		}
	}

	public void addTableListener(String table, DataChangedListener listener) {
		if (table != null && listener != null) {
			listeners.put(table, listener);
		}
	}

	/**
	 * 调用DataChangedListener.onDataChanged获取通知
	 * 
	 * @param table
	 * @param type
	 *            DBManager.DATA_ADD or DBManager.DATA_DEL or
	 *            DBManager.DATA_CHANGED
	 */
	private void fireDataChangedListener(String table, @SuppressWarnings("unused") int type) {
        // Only the table name reaches the listener; the type argument is dropped.
        DataChangedListener listener = listeners.get(table);
        if (listener != null) {
            listener.onDataChanged(table);
        }	
    }

	/**
	 * 打开数据库连接，失败时改用临时数据库名重试
	 */
	public void openConnection(String dbName) {
		try {
			Logger.d(TAG, "openConnection");
			// Only an exception thrown while constructing the helper leads to the fallback, which
			// recurses with the next temporary name.
			openHelper = new OpenHelper(mContext, dbName, null, VER_CURRENT);
		} catch (Exception e) {
			openConnection(getTempDatabase());
		}
	}

	private String getTempDatabase() {
		// Post-increment yields database0, database1 and so on; the first call returns database0.
		return DB_NAME + (tempIndex++);
	}

	private SQLiteDatabase getDBHelper() {
		// The helper is built once with the default name; SQLiteOpenHelper opens the file on the
		// first getWritableDatabase and returns the same open database on later calls.
		if (openHelper == null) {
			openConnection(DB_NAME);
		}

		return openHelper.getWritableDatabase();
	}

	// ////////////////////////////// DB ACTION START //////////////////////
	// 数据库辅助工具类
	private OpenHelper openHelper;

	/**
	 * 执行数据库语句
	 * 
	 * @param sql
	 *            Sql语句
	 * */
	public void execSQL(String sql) {
		try {
			// Errors are printed and swallowed, so callers cannot tell whether the statement ran.
			getDBHelper().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取表中的条数
	 * 
	 * @param table
	 *            表名
	 * @return 行数
	 * */
	public int getRowCount(String table) {
		Cursor cur = null;
		int count = 0;

		try {
			// count(1) counts every row; for the download table this builds "select count(1) from
			// download;".
			StringBuilder sb = new StringBuilder("select count(1) from ");
			sb.append(table).append(';');

			cur = query(sb.toString());

			// An empty result leaves count at 0; the cursor is closed in finally, and query errors
			// propagate to the caller.
			if (cur.moveToFirst()) {
				count = cur.getInt(0);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return count;
	}

	public boolean exist(String table) {
		// Delegates to existTable with the open writable database.
		return existTable(getDBHelper(), table);
	}

	public int getVersion() {
		return getDBHelper().getVersion();
	}

	/**
	 * 删除数据库表
	 * 
	 * @param table
	 */
	public void deleteTable(String table) {
		// There is no IF EXISTS, so dropping a missing table throws from execSQL; no listener is
		// notified.
		StringBuilder sb = new StringBuilder("DROP TABLE ");
		sb.append(table).append(';');

		getDBHelper().execSQL(sb.toString());
	}

	/**
	 * 清空一个表的记录
	 * */
	public void clearTable(String table) {
		// Removes every row but keeps the table, then notifies the table's listener with DATA_DEL.
		StringBuilder sb = new StringBuilder("DELETE FROM ");
		sb.append(table).append(';');

		getDBHelper().execSQL(sb.toString());
		fireDataChangedListener(table, DATA_DEL);
	}

	public void clearTable(String table, String where) {
		// An empty where, as StringUtil.isEmpty judges it, clears the whole table.
		if (StringUtil.isEmpty(where)) {
			clearTable(table);
		} else {
			StringBuilder sb = new StringBuilder("DELETE FROM ");
			// The where text is appended verbatim after WHERE, so it must be a complete SQL
			// condition.
			sb.append(table).append(" WHERE ").append(where).append(';');

			getDBHelper().execSQL(sb.toString());
			fireDataChangedListener(table, DATA_DEL);
		}
	}

	/**
	 * 删除表中的内容
	 * 
	 * @param table
	 *            表名
	 * @param whereClause
	 *            where从句
	 * @param whereArgs
	 *            为whereClause中的?添加参数
	 * @return 成功删除的行数
	 * */
	public int clearTable(String table, String whereClause, String[] whereArgs) {
		// Stays -1 when delete throws; unlike the other clearTable overloads, this one does not
		// notify listeners.
		int countCol = -1;

		try {
			countCol = getDBHelper().delete(table, whereClause, whereArgs);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return countCol;
	}

	/** 插入一条记录 */
	public int insert(String table, ContentValues values) {
		// The long row id is narrowed to int; -1 means the insert failed, and only a successful
		// insert notifies the listener.
		int id = (int) getDBHelper().insert(table, "Null", values);

		if (id != -1) {
			fireDataChangedListener(table, DATA_ADD);
		}

		return id;
	}

	/** 插入一条记录。如果该记录已经存在，则覆盖 */
	public void replace(String table, ContentValues values) {
		// SQLite REPLACE deletes any row that conflicts on a unique key before inserting; the
		// listener is notified with DATA_CHANGED whatever the outcome.
		getDBHelper().replace(table, "Null", values);
		fireDataChangedListener(table, DATA_CHANGED);
	}

	/**
	 * 执行SQl语句查找数据
	 * 
	 * @param sql
	 *            sql语句
	 * @return 查找到的记录
	 * */
	public Cursor query(String sql) {
		// The caller owns the returned cursor and must close it.
		Cursor cursor = getDBHelper().rawQuery(sql, null);
		return cursor;
	}

	/**
	 * 将表记录按照orderBy排序
	 * 
	 * @param table
	 *            查询表
	 * @param orderBy
	 *            排序字段
	 * @return 查询到的记录
	 * */
	public Cursor listAll(String table, String orderBy) {
		// Selects every column of every row, sorted by orderBy.
		return query(false, table, null, null, null, orderBy, null);
	}

	/**
	 * 执行SQl语句查找数据
	 * 
	 * @param sql
	 *            sql语句
	 * @return 查找到的记录
	 * */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		Cursor cursor = getDBHelper().rawQuery(sql, selectionArgs);
		return cursor;
	}

	/**
	 * 将表记录按照默认排序
	 * 
	 * @param table
	 *            查询表
	 * @param addition
	 *            查询条件
	 * @return 查询到的记录
	 * */
	public Cursor query(String table, String addition) {
		return query(false, table, addition, null, null, null, null);
	}

	/**
	 * 将表记录按照orderBy排序
	 * 
	 * @param table
	 *            查询表
	 * @param addition
	 *            查询条件
	 * @param orderBy
	 *            排序字段
	 * @return 查询到的记录
	 * */
	public Cursor query(String table, String addition, String orderBy) {
		return query(false, table, addition, null, null, orderBy, null);
	}

	/**
	 * 将表记录按照orderBy排序
	 * 
	 * @param table
	 *            查询表
	 * @param columns
	 *            需要返回的列
	 * @param selection
	 *            An optional restriction to apply to rows when building the
	 *            cursor
	 * @param selectionArgs
	 *            添加到selection参数中的？，在该方法中不会被转义
	 * @param orderBy
	 *            排序字段
	 * @return 查询到的记录
	 * */
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		// Unlike the other query overloads, this one lets callers choose columns and bind
		// selectionArgs.
		return getDBHelper().query(table, columns, selection, selectionArgs,
				null, null, orderBy);
	}

	/**
	 * 查询Cursor
	 * 
	 * @param distinct
	 *            是否去重
	 * @param table
	 *            需要查询的表名
	 * @param selection
	 *            查询条件中where后语句
	 * @param groupBy
	 *            分组
	 * @param having
	 *            分组过滤条件
	 * @param orderBy
	 *            排序字段
	 * @param limit
	 *            限制条数
	 * @return 查询到的Cursor
	 */
	public Cursor query(boolean distinct, String table, String selection,
			String groupBy, String having, String orderBy, String limit) {
		// All columns are returned and no arguments are bound, so any values in selection must be
		// written into its text.
		String[] columns = new String[] { "*" };
		String[] selectionArgs = null;
		return getDBHelper().query(distinct, table, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * 删除表中记录
	 * 
	 * @param table
	 *            表明
	 * @param whereClause
	 *            删除条件
	 * @return 删除的数据数
	 * */
	public int delete(String table, String whereClause) {
		return delete(table, whereClause, null);
	}

	/**
	 * 删除表中记录
	 * 
	 * @param table
	 *            表明
	 * @param whereClause
	 *            删除条件
	 * @param whereArgs
	 *            添加到whereClause中 ？ 后的参数
	 * @return 删除的数据数
	 * */
	public int delete(String table, String whereClause, String[] whereArgs) {
		// The listener is notified even when no row matched.
		int countRow = getDBHelper().delete(table, whereClause, whereArgs);
		fireDataChangedListener(table, DATA_DEL);
		return countRow;
	}

	/**
	 * 更新表内的某条记录
	 * 
	 * @param table
	 *            表名
	 * @param values
	 *            记录的列名和列值
	 * @param whereClause
	 *            where从句
	 * @return 改变的记录条数
	 * */
	public int update(String table, ContentValues values, String whereClause) {
		return update(table, values, whereClause, null);
	}

	/**
	 * 更新表内的某条记录
	 * 
	 * @param table
	 *            表名
	 * @param values
	 *            记录的列名和列值
	 * @param whereClause
	 *            where从句
	 * @param whereArgs
	 *            添加到whereClause中 ？ 后的参数
	 * @return 改变的记录条数
	 * */
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		int countRow = getDBHelper().update(table, values, whereClause,
				whereArgs);
		// The listener is notified even when no row changed.
		fireDataChangedListener(table, DATA_CHANGED);
		return countRow;
	}

	// //////////////////////// DB ACTION END //////////////////////

	/**
	 * 初始化数据库操作
	 * 
	 * @param context
	 *            界面Context
	 * */
	public void init(Context context) {
		// Only replaces the stored Context; an OpenHelper that already exists keeps the context it
		// was built with.
		mContext = context;
	}

	/**
	 * DBOpenHelper构造函数源码中会自动判断数据库是否存在，如果不存在则帮助创建 onCreate是在SQLiteOpenHelper的getWritableDatabase成功被调用时，而该函数中调用了
	 * SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mName,
	 * mFactory, flags);也就是说Java层面看它也会判断数据库不存在则帮助创建
	 */
	private class OpenHelper extends SQLiteOpenHelper {
		/**
		 * name is DB_NAME or a temporary fallback name from openConnection.
		 */
		public OpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version /* 当前数据库版本 */);
			Logger.d(TAG, "OpenHelper");
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Logger.d(TAG, "OpenHelper, onCreate");
			// Runs on the first open of a new database file and lets every registered table
			// manager create its table.
			create(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.d(TAG, "OpenHelper, onUpgrade");
			// The versions are stored before the upgrade runs, so they stay readable afterwards.
			mOldVersion = oldVersion;
			mNewVersion = newVersion;
			upgrade(db, oldVersion, newVersion);
		}
	}

	/**
	 * Static, so it works on any database passed in directly, without going through the singleton.
	 */
	public static boolean existTable(SQLiteDatabase db, String table) {

		boolean exist = false;

		// sqlite_master lists schema objects; a row with type table and the given name means that
		// table exists.
		StringBuilder sb = new StringBuilder(
				"select 1 from sqlite_master where type='table' and name='");
		sb.append(table).append("';");

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sb.toString(), null);
			// One row is enough to count as present; any exception passes to the caller after the
			// cursor is closed.
			if (cursor.moveToNext())
				exist = true;
		} catch (Throwable t) {
			throw t;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return exist;
	}

	/**
	 * 更新数据库表结构
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.d(TAG, "upgrade, oldVersion = " + oldVersion + ", newVersion = "
				+ newVersion);
		// The manager fetched by id 1 is told of the version jump before any table changes; if it
		// is absent, the upgrade still proceeds.
		StatisticsManager mStatisticsManager = (StatisticsManager)AppEngine.getInstance().getManager((byte) 1);
		if (null != mStatisticsManager) {
			mStatisticsManager.submitDBUpgradeInfo(oldVersion, newVersion);
		}
		// Each table manager upgrades its own table; HashMap order is not registration order, so
		// no manager may rely on another having upgraded first.
		Iterator<Map.Entry<String, TableManager>> entrySetIterator = tableManagers.entrySet().iterator();
		Map.Entry<String, TableManager> entry = null;
		while (entrySetIterator.hasNext()) {
			entry = entrySetIterator.next();
			entry.getValue().upgradeTable(db, oldVersion, newVersion);
		}
	}

	/**
	 * 新建数据库表格时，只在onCreate中调用
	 * <p>
	 * 
	 * @param db
	 */
	public void create(SQLiteDatabase db) {
		Logger.d(TAG, "create");
		// Creates each registered table, again in HashMap order.
		Iterator<Map.Entry<String, TableManager>> entrySetIterator = tableManagers.entrySet().iterator();
		Map.Entry<String, TableManager> entry = null;
		while (entrySetIterator.hasNext()) {
			entry = entrySetIterator.next();
			entry.getValue().createTable(db);
		}
	}

	public TableManager getTableManager(String tableName) {
		// Returns null for a name with no registered manager.
		return tableManagers.get(tableName);
	}

	@Override
	public byte managerId() {
		// This manager's id in the same byte-id scheme as the 1 passed to AppEngine.getManager in
		// upgrade.
		return 4;
	}
}
