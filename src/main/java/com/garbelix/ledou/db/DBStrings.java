/*
 * Defines, as constants, the SQL that creates and drops the app's five tables and the column names
 * each table uses. Tables holds one interface per table with its name, CREATE and DROP statements,
 * and a COLUMNS array listing the columns in creation order. Columns holds the name constants from
 * which the download, download-failure and splash tables build their SQL, while the game and user
 * tables write their names as literals. The nested types are protected, which in Java also opens
 * them to the rest of the com.garbelix.ledou.db package, where DBManager imports them.
 */
package com.garbelix.ledou.db;

/**
 * 数据提供者相关字符串
 */
public class DBStrings {
	/**
	 * 表定义
	 * 
	 */
	protected static class Tables {

		/**
		 * 下载表
		 */
		protected interface DownloadTable {
			/**
			 * Interface fields are implicitly public static final, so each string here is a
			 * compile-time constant.
			 */
			String TABLE_NAME = "download";

			/**
			 * id is INTEGER PRIMARY KEY autoincrement, so it becomes the rowid and its values are
			 * never reused; LONG and BYTE are not SQLite type names, so those columns get NUMERIC
			 * affinity.
			 */
			String SQL_CREATE_TABLE = "CREATE TABLE "
					+ TABLE_NAME
					+ " ("
					+ Columns.Download.M_ID
					+ " INTEGER PRIMARY KEY autoincrement, "
					+ Columns.Download.M_GAMEID + " TEXT, "
					+ Columns.Download.M_DATA + " TEXT, "
					+ Columns.Download.M_IMTT + " TEXT, "
					+ Columns.Download.M_IMTTS + " TEXT, "
					+ Columns.Download.M_NEWLIST + " TEXT, "
					+ Columns.Download.M_MAINVER + " TEXT, "
					+ Columns.Download.M_COOKIE + " TEXT, "
					+ Columns.Download.M_FLASHVARS + " TEXT, "
					+ Columns.Download.M_PLAYURL + " TEXT, "
					+ Columns.Download.M_URL + " TEXT, "
					+ Columns.Download.M_FILENAME + " TEXT, "
					+ Columns.Download.M_TOTALSIZE + " LONG, "
					+ Columns.Download.M_DOWNLOADEDSIZE + " LONG, "
					+ Columns.Download.M_STATUS + " BYTE, "
					+ Columns.Download.M_GAMENAME + " TEXT, "
					+ Columns.Download.M_GAMEICONURL + " TEXT, "
					+ Columns.Download.M_GAMEICON + " BLOB,"
					+ Columns.Download.M_MIN_VERSION + " TEXT,"
					+ Columns.Download.M_IMTTSAPI + " TEXT);";
			String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";
			/**
			 * Indexes url and filename together, serving lookups by url alone or by url plus
			 * filename.
			 */
			String SQL_CREATE_INDEX = "CREATE INDEX url_fileName_index on "
					+ TABLE_NAME + " (" + Columns.Download.M_URL + ", "
					+ Columns.Download.M_FILENAME + ");";
			/**
			 * SQLite drops an index along with its table, so this statement matters only when
			 * removing the index on its own.
			 */
			String SQL_DROP_INDEX = "DROP INDEX url_fileName_index;";
			/**
			 * Lists the same 20 columns in the same order as SQL_CREATE_TABLE; a column added to
			 * one must also be added to the other.
			 */
			String[] COLUMNS = new String[] { Columns.Download.M_ID,
					Columns.Download.M_GAMEID, Columns.Download.M_DATA,
					Columns.Download.M_IMTT, Columns.Download.M_IMTTS,
					Columns.Download.M_NEWLIST, Columns.Download.M_MAINVER,
					Columns.Download.M_COOKIE,
					Columns.Download.M_FLASHVARS,
					Columns.Download.M_PLAYURL, Columns.Download.M_URL,
					Columns.Download.M_FILENAME,
					Columns.Download.M_TOTALSIZE,
					Columns.Download.M_DOWNLOADEDSIZE,
					Columns.Download.M_STATUS, Columns.Download.M_GAMENAME,
					Columns.Download.M_GAMEICONURL,
					Columns.Download.M_GAMEICON,
					Columns.Download.M_MIN_VERSION,
					Columns.Download.M_IMTTSAPI };
		}

		/**
		 * 下载失败表
		 */
		protected interface DownloadFailedTable {
			/**
			 * The table is stored as statistics_info; this constant, not the interface name,
			 * decides the name on disk.
			 */
			String TABLE_NAME = "statistics_info";

			String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
					+ Columns.DownloadFailed.ID
					+ " INTEGER PRIMARY KEY autoincrement, "
					+ Columns.DownloadFailed.TIME + " TEXT, "
					+ Columns.DownloadFailed.FILE_URL + " TEXT, "
					+ Columns.DownloadFailed.ERROR_CODE + " TEXT, "
					+ Columns.DownloadFailed.DESC + " TEXT);";
			String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";
			String[] COLUMNS = new String[] { Columns.DownloadFailed.ID,
					Columns.DownloadFailed.TIME,
					Columns.DownloadFailed.FILE_URL,
					Columns.DownloadFailed.ERROR_CODE,
					Columns.DownloadFailed.DESC };
		}

		/**
		 * Column names here are literals, not Columns constants, so the CREATE text and COLUMNS
		 * must be kept in step by hand.
		 */
		protected interface GameInfoTable {
			String TABLE_NAME = "game_info";
			String SQL_CREATE_TABLE = "CREATE TABLE "
					+ TABLE_NAME
					+ " ("
					+ "id"
					+ " INTEGER PRIMARY KEY autoincrement, "
					+ "gameId"
					+ " TEXT, "
					+ "type"
					+ " TEXT, "
					+ "latest"
					+ " TEXT, "
					+ "bbsUrl"
					+ " TEXT, "
					+ "sIconSrc"
					+ " TEXT, "
					+ "singleUrl"
					+ " TEXT, "
					+ "gameName"
					+ " TEXT, "
					+ "starUrl"
					+ " TEXT, "
					+ "score"
					+ " TEXT, "
					+ "hot"
					+ " TEXT, "
					+ "gameRate"
					+ " TEXT, "
					+ "totalComments"
					+ " TEXT, "
					+ "isNetGame"
					+ " TEXT, "
					+ "playUrl"
					+ " TEXT, "
					+ "picUrl1"
					+ " TEXT, "
					+ "commentUrl"
					+ " TEXT, "
					+ "subject"
					+ " TEXT, "
					+ "detail"
					+ " TEXT, "
					+ "picUrl4"
					+ " TEXT, "
					+ "picUrl5"
					+ " TEXT, "
					+ "size" + " TEXT,"
					+ "sIconSrcBmp" + " BLOB);";
			String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";
			/**
			 * Lists all 23 columns in creation order, ending with the sIconSrcBmp blob.
			 */
			String[] COLUMNS = new String[] { "id",
					"gameId", "type",
					"latest", "bbsUrl",
					"sIconSrc",
					"singleUrl",
					"gameName",
					"starUrl", "score",
					"hot", "gameRate",
					"totalComments",
					"isNetGame", "playUrl",
					"picUrl1",
					"commentUrl",
					"subject", "detail",
					"picUrl4",
					"picUrl5", "size",
					"sIconSrcBmp" };
		}

		protected interface UserInfoTable {
			String TABLE_NAME = "user_info";
			/**
			 * imgarr is a BLOB; every other column apart from id is TEXT.
			 */
			String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
					+ "id"
					+ " INTEGER PRIMARY KEY autoincrement, "
					+ "qq"
					+ " TEXT, "
					+ "imgurl"
					+ " TEXT, "
					+ "nickname"
					+ " TEXT, "
					+ "imgarr"
					+ " BLOB, "
					+ "sid"
					+ " TEXT );";
			String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";
			String[] COLUMNS = new String[] { "id",
					"qq", "imgurl",
					"nickname",
					"imgarr",
					"sid" };
		}

		protected interface SplashInfoTable {
			String TABLE_NAME = "splash_pic";
			/**
			 * The three time columns use the type long, which SQLite maps to NUMERIC affinity.
			 */
			String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
					+ Columns.Splash.ID
					+ " INTEGER PRIMARY KEY autoincrement, "
					+ Columns.Splash.DOWNLOAD_TIME + " long, "
					+ Columns.Splash.START_TIME + " long, "
					+ Columns.Splash.END_TIME + " long, "
					+ Columns.Splash.PICTURE_URL
					+ " TEXT, "
					+ Columns.Splash.PIC_CONTENT
					+ " BLOB);";
			String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";
			String[] COLUMNS = new String[] { Columns.Splash.ID,
					Columns.Splash.DOWNLOAD_TIME,
					Columns.Splash.START_TIME,
					Columns.Splash.END_TIME,
					Columns.Splash.PICTURE_URL,
					Columns.Splash.PIC_CONTENT };
		}
	}

	/**
	 * 列定义
	 * 
	 */
	protected static class Columns {
		/**
		 * 下载表
		 */
		protected interface Download {
			String M_ID = "id";
			String M_GAMEID = "gameId";
			/**
			 * The column is named flashurl even though the constant is M_DATA; SQL and cursors use
			 * the string value.
			 */
			String M_DATA = "flashurl";
			String M_IMTT = "imtt";
			String M_IMTTS = "imtts";
			String M_NEWLIST = "newlist";
			String M_MAINVER = "mainver";
			String M_COOKIE = "cookie";
			String M_FLASHVARS = "flashvars";
			String M_PLAYURL = "playURL";
			String M_URL = "url";
			String M_FILENAME = "filename";
			String M_TOTALSIZE = "totalsize";
			/**
			 * Stored under the name downloadsize.
			 */
			String M_DOWNLOADEDSIZE = "downloadsize";
			String M_STATUS = "status";
			String M_GAMENAME = "gamename";
			String M_GAMEICONURL = "gameiconurl";
			/**
			 * Stored as icon, the download table's BLOB column.
			 */
			String M_GAMEICON = "icon";
			String M_MIN_VERSION = "minver";
			String M_IMTTSAPI = "imttsapi";
		}

		/**
		 * 下载失败表
		 */
		protected interface DownloadFailed {
			String ID = "id";
			String TIME = "time";
			String FILE_URL = "file_url";
			String ERROR_CODE = "error_code";
			String DESC = "desc";
		}

		protected interface Splash {
			String ID = "id";
			String DOWNLOAD_TIME = "download_time";
			String START_TIME = "start_time";
			String END_TIME = "end_time";
			/**
			 * The same string as the download table's url column, but it names a column of the
			 * splash table.
			 */
			String PICTURE_URL = "url";
			String PIC_CONTENT = "picture_content";
		}
	}
}
