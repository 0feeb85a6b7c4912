/*
 * Stores the login state held on the AppleJuice singleton in a SQLite account table and loads it
 * back. The static entry points each create a fresh instance, call openDB, make sure the account
 * table exists, do one read or write, and then call closeDB. Saving matches on the Account column
 * and updates an existing row or inserts a new one. Reads sort rows by LoginTime in descending
 * order, so the most recent login comes first. Instance methods use m_db, which openDB sets, for
 * the user and game tables, and m_blog_db, which openBlogDB sets, for a separate blog.db file
 * under AJBolgFriends.localPath.
 */
package com.welvaRen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvaRen.AJAccountInfo;
import com.welvaRen.AppleJuice;
import com.welvaRen.blog.AJBolgFriends;
import com.welvaRen.tools.AJLog;

import java.io.File;
import java.util.Vector;

public class AJSQLLite
{
	public static final String DB_NAME = "AppleJuice.db";
	public static final int    DB_VERSION = 3;	
	private static final String DB_USERINFO_TABLE = "UserInfoTable";
	private static final String DB_ACCOUNT_INFO_TABLE = "AccountInfoTable";	
	private static final String FIELD_ACCOUNT = "Account";
	private static final String FIELD_NAME = "Name";	
	private static final String FIELD_TGTGT = "TGTGT";
	private static final String FIELD_SAVE_PASSWORD = "SavePassword";
	private static final String FIELD_AUTO_AUTH = "AutoAuth";	
	private static final String FIELD_LOGIN_TIME = "LoginTime";
	private static final String FIELD_VERSION = "Version";	
	private static final String DB_BLOG_INFO_TABLE = "BlogInfoTable";
	private static final String DB_GAMEINFO_TABLE = "GameInfoTable";

	
	/**
	 * Clears m_autoAuth on the singleton before saving, so the stored row for the current account
	 * gets AutoAuth 0 and keeps its other fields. If m_account is null, SaveAccount writes
	 * nothing.
	 */
	public static void LogoutAccountInfo()
	{
		AppleJuice.GetInstance().m_autoAuth = false;
		AJSQLLite sqlLite = new AJSQLLite();	
		sqlLite.openDB();
		sqlLite.SaveAccount();
		sqlLite.closeDB();
	}
	
	/**
	 * Writes the singleton's current account state. SaveAccount creates the table itself, so no
	 * table check is needed here.
	 */
	public static void SaveUserInfo()
	{
		AJSQLLite sqlLite = new AJSQLLite();	
		sqlLite.openDB();
		sqlLite.SaveAccount();
		sqlLite.closeDB();
	}
	
	/**
	 * Takes row 0 of the unfiltered read, which is the account with the latest LoginTime. If there
	 * are no rows, or the table could not be created, the singleton fields are reset. That reset
	 * also zeroes m_Uin, which the success path leaves untouched.
	 */
	public static void LoadAccountInfo()
	{
		
		Vector<AJAccountInfo>vectorResult = new Vector<AJAccountInfo>();
		AJSQLLite sqlLite = new AJSQLLite();	
		
		sqlLite.openDB();
		// vectorResult starts empty, so if CreateAccountTable fails, control falls to the reset
		// branch below.
		if (sqlLite.CreateAccountTable())
		{
			vectorResult = sqlLite.GetAccount(false);
		}
		sqlLite.closeDB();
		
		if (vectorResult.size() > 0)
		{
			AJAccountInfo accountInfo = vectorResult.get(0);
			AppleJuice.GetInstance().m_account	  = accountInfo.m_account;
			AppleJuice.GetInstance().m_TGTGT	  = accountInfo.m_TGTGT;
			AppleJuice.GetInstance().m_savePassword = accountInfo.m_savePassword;
			AppleJuice.GetInstance().m_autoAuth = accountInfo.m_autoAuth;		
		}
		else
		{
			AppleJuice.GetInstance().m_Uin   	= 0;
			AppleJuice.GetInstance().m_account	 	= null;
			AppleJuice.GetInstance().m_TGTGT	 	= null;
			AppleJuice.GetInstance().m_savePassword = false;
			AppleJuice.GetInstance().m_autoAuth = false;
		}
	}
	
	/**
	 * Returns at most five accounts, newest login first. Returns an empty vector if the table
	 * cannot be created.
	 */
	public static Vector<AJAccountInfo> GetAccounts()
	{
		Vector<AJAccountInfo>vectorResult = new Vector<AJAccountInfo>();
		AJSQLLite sqlLite = new AJSQLLite();	
		sqlLite.openDB();
		if (sqlLite.CreateAccountTable())
		{
			vectorResult = sqlLite.GetAccount(true);
		}
		sqlLite.closeDB();			
		
		return vectorResult;
	}
	
	/**
	 * Deletes every row whose Account column equals the argument.
	 */
	public static void DeleteAccount(String account)
	{
		
		AJSQLLite sqlLite = new AJSQLLite();	
		sqlLite.openDB();
		if (sqlLite.CreateAccountTable())
		{			
			sqlLite.RemoveAccount(account);
		}
		sqlLite.closeDB();					
	}
	
	
	/**
	 * Builds a new helper on every call. getWritableDatabase creates AppleJuice.db if needed and
	 * runs onUpgrade when the stored version is below 3. onCreate is empty, so tables only exist
	 * after their Create methods run.
	 */
	public void openDB()
	{
		sqliteHelper = new AJSQLLiteHelper(AppleJuice.GetInstance().GetContext(), DB_NAME, null,DB_VERSION);
		m_db = sqliteHelper.getWritableDatabase();
	}
	
	/**
	 * Closing the helper closes the database it opened. m_db still points to that closed handle,
	 * so openDB must run again before any further use.
	 */
	public void closeDB()
	{
		if (sqliteHelper != null)
		{
			sqliteHelper.close();
		}
	}
	
	/**
	 * Because of IF NOT EXISTS, repeated calls do nothing. Returns false only when execSQL throws,
	 * and callers then skip their read or write.
	 */
	private boolean CreateAccountTable()
	{
		boolean ret = true;
		String sqlString = "CREATE TABLE IF NOT EXISTS "+ DB_ACCOUNT_INFO_TABLE + " ("
		+"ID INTEGER PRIMARY KEY, "
		+FIELD_ACCOUNT + " VARCHAR(50), "
		+FIELD_NAME + " VARCHAR(50), "
		+FIELD_TGTGT + " BLOB, "
		+FIELD_SAVE_PASSWORD + " INTEGER, "
		+FIELD_AUTO_AUTH + " INTEGER, "
		+FIELD_LOGIN_TIME + " INTEGER, "
		+FIELD_VERSION + " INTEGER" + ")";		
	
		try
		{
			m_db.execSQL(sqlString);
		}
		catch(SQLException e) 
		{ 
			ret = false;
			AJLog.e("AJSQLLite",e + "");	
		}
		return ret;
	}
	
	private void RemoveAccount(String account)
	{
		try
		{			
			m_db.delete(DB_ACCOUNT_INFO_TABLE,FIELD_ACCOUNT + " = ?",new String[]{String.valueOf(account)});
		}
		catch(SQLException e)
		{
			AJLog.e("AJSQLLite",e + "");
		}
	}
	
	/**
	 * Scans every stored account rather than the capped five, so an older account is still found.
	 * Without a match the account is inserted; with a match every row with that Account value is
	 * updated.
	 */
	private void SaveAccount()
	{
		boolean bIsAccountExist = false;
		try
		{
			if (AppleJuice.GetInstance().m_account != null)
			{
				if (CreateAccountTable())
				{
					Vector<AJAccountInfo> accounts = GetAccount(false);					
					if (accounts != null)
					{
						for (int i = 0; i < accounts.size();i ++)
						{
							if (AppleJuice.GetInstance().m_account.equals(accounts.get(i).m_account))
							{
								bIsAccountExist = true;
							}
						}
					}				
					
					if (bIsAccountExist)
					{
						UpdateAccount();
					}
					else
					{
						InseretAccount();
					}
				}
			}
		}
		catch(SQLException e)
		{
			AJLog.e("AJSQLLite",e + "");	
		}
	}
	
	/**
	 * Rewrites the TGTGT blob and the flags, empties Name, sets Version to 0, and stamps LoginTime
	 * with the current time so this account sorts first next time. The Account column is the match
	 * key and stays unchanged.
	 */
	private void UpdateAccount()
	{
		String where = FIELD_ACCOUNT + " = ?";

		ContentValues values = new ContentValues();
		values.put(FIELD_TGTGT, AppleJuice.GetInstance().m_TGTGT);
		values.put(FIELD_NAME, "");
		// Booleans are stored as 1 or 0, and GetAccount turns them back with > 0.
		values.put(FIELD_SAVE_PASSWORD, AppleJuice.GetInstance().m_savePassword ? 1 : 0);
		values.put(FIELD_AUTO_AUTH,AppleJuice.GetInstance().m_autoAuth ? 1 : 0);
		// LoginTime is in epoch milliseconds. Only its order matters, for the desc sort in
		// GetAccount.
		values.put(FIELD_LOGIN_TIME, System.currentTimeMillis() );
		values.put(FIELD_VERSION, 0);
		
		try
		{
			m_db.update(DB_ACCOUNT_INFO_TABLE,values,where,new String[]{AppleJuice.GetInstance().m_account});
		}
		catch(SQLException e)
		{
			AJLog.e("AJSQLLite",e + "");	
		}
	}
	
	/**
	 * Writes the same values as UpdateAccount, plus the Account column, as a new row.
	 */
	private void InseretAccount()
	{
		ContentValues values = new ContentValues();
		values.put(FIELD_ACCOUNT, AppleJuice.GetInstance().m_account);
		values.put(FIELD_TGTGT, AppleJuice.GetInstance().m_TGTGT);
		values.put(FIELD_NAME, "");
		values.put(FIELD_SAVE_PASSWORD, AppleJuice.GetInstance().m_savePassword ? 1 : 0);
		values.put(FIELD_AUTO_AUTH,AppleJuice.GetInstance().m_autoAuth ? 1 : 0);
		values.put(FIELD_LOGIN_TIME, System.currentTimeMillis() );
		values.put(FIELD_VERSION, 0);
		
		try
		{
			m_db.insert(DB_ACCOUNT_INFO_TABLE,null, values);
		}
		catch(SQLException e)
		{
			AJLog.e("AJSQLLite",e + "");	
		}
	}
		
	/**
	 * With bFilter, the row count is capped at five. For example, 8 rows give 5 objects and 3 rows
	 * give 3. Any exception is logged and the rows read so far are returned, and the finally block
	 * closes the cursor.
	 */
	private Vector<AJAccountInfo> GetAccount(boolean bFilter)
	{	
		Vector<AJAccountInfo> accounts = new Vector<AJAccountInfo>();

		AJAccountInfo accountInfo = null;
		Cursor cursor = null;
		try
		{	
			
			cursor = m_db.query(DB_ACCOUNT_INFO_TABLE, null, null, null, null, null, FIELD_LOGIN_TIME + " desc");		
			if(cursor.getCount() > 0)
			{
				int count = 0;
				if (bFilter)
				{
					if (cursor.getCount() > 5)
					{
						count = 5;
					}
					else
					{
						count = cursor.getCount();
					}
				}
				else
				{
					count = cursor.getCount();
				}
				// count never exceeds getCount, so moveToNext after each row keeps the cursor on
				// valid rows.
				cursor.moveToFirst();			
				for (int i = 0; i < count;i ++)
				{					
					accountInfo = new AJAccountInfo();
					// The query passes a null projection, so columns are looked up by name rather
					// than by position.
					accountInfo.m_account = cursor.getString(cursor.getColumnIndex(FIELD_ACCOUNT));
				    accountInfo.m_name = cursor.getString(cursor.getColumnIndex(FIELD_NAME));
				    accountInfo.m_TGTGT = cursor.getBlob(cursor.getColumnIndex(FIELD_TGTGT));
				    accountInfo.m_savePassword= cursor.getInt(cursor.getColumnIndex(FIELD_SAVE_PASSWORD)) > 0;
				    accountInfo.m_autoAuth = cursor.getInt(cursor.getColumnIndex(FIELD_AUTO_AUTH)) > 0;
				    accountInfo.m_loginTime = cursor.getLong(cursor.getColumnIndex(FIELD_LOGIN_TIME));
				    accountInfo.m_version = cursor.getInt(cursor.getColumnIndex(FIELD_VERSION));
					
					accounts.add(accountInfo);
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{			
			AJLog.e("AJSQLLite",e + "");
		}
		finally 
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return accounts;
	}
	
	
	
	private AJSQLLiteHelper sqliteHelper;
	private SQLiteDatabase m_db;
	
	/**
	 * onCreate does nothing. onUpgrade acts only on a step from exactly 1 to 2, where it drops
	 * UserInfoTable. Any other pair of versions, including 1 straight to 3, leaves the schema as
	 * it is.
	 */
	public class AJSQLLiteHelper extends SQLiteOpenHelper
	{
		public AJSQLLiteHelper(Context context, String name,SQLiteDatabase.CursorFactory factory,int version)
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
			if (oldVersion == 1 && newVersion == 2)
			{
				AJLog.d("AJSQLLite","onUpgrade : drop UserInfoTable");
				try 
				{
					db.execSQL("DROP TABLE IF EXISTS "+ DB_USERINFO_TABLE);
				} 
				catch (SQLException e) 
				{
					AJLog.e("AJSQLLiteHelper",e + "");	
				}				
			}		
		}
	}
	
	/**
	 * Creates UserInfoTable in m_db. Errors here are printed rather than sent to AJLog.
	 */
	private void  CreateUserTable()
	{
		String sqlstr = "CREATE TABLE IF NOT EXISTS UserInfoTable (ID INTEGER PRIMARY KEY, UserID LONG,"
						+"TGTGT BLOB, GTKey BLOB);";
		
		try
		{
			m_db.execSQL(sqlstr);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	public void deleteUserInfo(Long UserID)
	{
		String sqlstr = "delete from UserInfoTable WHERE UserID=" + UserID;
		try
		{
			m_db.execSQL(sqlstr);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Always uses UserID 0, so the table is used as a single row holding the singleton's TGTGT
	 * blob and a null GTKey. A null result from getData leads to an insert; anything else leads to
	 * an update.
	 */
	private void SaveTGTGTInfo()
	{
		long UserID = 0;
		
		byte[] TGTGT = AppleJuice.GetInstance().m_TGTGT;
		byte[] GTKey = null;
		
		String sqlstr = "";
		if(getData(UserID) == null)
		{
			sqlstr = "insert into UserInfoTable(UserID, TGTGT, GTKey) values (?,?,?);";
			Object[] args = new Object[]{UserID, TGTGT, GTKey};
			try
			{
				m_db.execSQL(sqlstr, args);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			getData(UserID);
		}
		else
		{
			sqlstr = "update UserInfoTable set TGTGT=?,GTKey=?where UserID=?";
			try
			{
				m_db.execSQL(sqlstr, new Object[]{TGTGT, GTKey, UserID});
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
												
	}
	
	/**
	 * Returns the TGTGT blob, which is column 1 of the projection, from the first row for userId.
	 * Returns null when no row matches or when the query throws.
	 */
	public byte[] getData(long userId)
	{
		Cursor cursor = null;
		byte[] data = null;
		String col[] =  new String[]{  "UserID", "TGTGT"  };
		
		String strValue =  "UserID=" + userId;
		try
		{
			cursor  = m_db.query("UserInfoTable", col,strValue, null, null, null, null);
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				data = cursor.getBlob(1);
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		
		if(cursor != null)
		{
			cursor.close();
		}
		
		return data;
	}
	
	
	/**
	 * Reads the row with UserID 0 and copies its TGTGT blob into AppleJuice.GetInstance().m_TGTGT.
	 * The returned array stays null on every path.
	 */
	private byte[] LoadTGTGTInfo()
	{
		long UserID = 0;
		Cursor cursor = null;
		
		byte[] reslut = null;
		
		String col[] =  new String[]{ "UserID", "TGTGT", "GTKey"  };
		
		String strValue =  "UserID=" + UserID;
		try
		{
			cursor  = m_db.query("UserInfoTable", col,strValue, null, null, null, null);
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				AppleJuice.GetInstance().m_TGTGT  = cursor.getBlob(1);
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		
		
		if(cursor != null)
		{
			cursor.close();
		}
		
		return reslut;
	}	
	
	/**
	 * Handle to blog.db, which is a separate database from m_db and is set only by openBlogDB.
	 */
	private SQLiteDatabase m_blog_db =null;
	private AJSQLLiteHelper blogSqliteHelper;
	/**
	 * Creates the directory and an empty file when they are missing, then opens the file directly
	 * with openOrCreateDatabase. blogSqliteHelper does not open blog.db; closeBlogDB only checks
	 * it to see that openBlogDB ran.
	 */
	public void openBlogDB()
	{
		blogSqliteHelper = new AJSQLLiteHelper(AppleJuice.GetInstance().GetContext(), DB_NAME, null,DB_VERSION);
		
		File path = new File(AJBolgFriends.localPath);
		File sdFile = new File(AJBolgFriends.localPath +"/" +"blog.db");
		if (!path.exists())
		{
			path.mkdirs();
		}
		if (!sdFile.exists())
		{
			try 
			{  
				sdFile.createNewFile();
			} 
			catch (Exception e) 
			{  
				e.printStackTrace();  
			} 
		}
		m_blog_db = SQLiteDatabase.openOrCreateDatabase(sdFile, null);
	}
		
	/**
	 * Nulls both references after closing, so a second call does nothing.
	 */
	public void closeBlogDB()
	{
		if (blogSqliteHelper != null)
		{
			m_blog_db.close();
			blogSqliteHelper.close();
			m_blog_db =null;
			blogSqliteHelper =null;
		}
	}
	
	
	/**
	 * Works on m_blog_db, so openBlogDB must run first.
	 */
	public void CreateBlogInfoTable()
	{
		String sqlstr = "CREATE TABLE IF NOT EXISTS BlogInfoTable (ID INTEGER PRIMARY KEY, Uim LONG,Type INTEGER,FriendsName STRING,"+ 
		" FriendsAccont STRING,FriendsPingYin STRING);";
		
		try
		{
			m_blog_db.execSQL(sqlstr);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Uses the pair (Uim, Type) as the key. It checks for an existing row first, then updates that
	 * row's three name fields or inserts a new row. Values are passed as bind arguments.
	 */
	public void  saveUserBlogInfo(long uim,int type,String friendsName,String friendsAccount,String friendsNamePy)
	{
		String sqlstr = "";
		if(!jugeUserHasBlogData(uim,type))
		{
			sqlstr = "insert into BlogInfoTable(Uim,Type, FriendsName, FriendsAccont,FriendsPingYin) values (?,?,?,?,?);";
			Object[] args = new Object[]{uim,type, friendsName, friendsAccount,friendsNamePy};
			try
			{
				m_blog_db.execSQL(sqlstr, args);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			
		}
		else
		{
			sqlstr = "update BlogInfoTable set FriendsName=?,FriendsAccont=?,FriendsPingYin=?where Uim=?and type=?";
			try
			{
				m_blog_db.execSQL(sqlstr, new Object[]{friendsName,friendsAccount,friendsNamePy,uim,type});
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Returns name, account and pinyin from projection columns 2 to 4 of the first matching row.
	 * Returns null when no row matches or the query throws.
	 */
	public String[] loadUserBlogInfo(long uim,int type)
	{
		String[]  result = null;
		Cursor cursor = null;
		
		String col[] =  new String[]{ "Uim","Type","FriendsName","FriendsAccont","FriendsPingYin" };
		
		String strValue =  "Uim=" + uim+" and "+"Type =" + type ;
		try
		{
			cursor = m_blog_db.query("BlogInfoTable", col,strValue, null, null, null, null);
			if(cursor.getCount() > 0)
			{
				result = new String[3];
				cursor.moveToFirst();
				result[0]=cursor.getString(2);
				result[1] = cursor.getString(3);
				result[2] =cursor.getString(4);
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		
		if(cursor != null)
		{
			cursor.close();
		}
		
		return result;
	}
	
	
	/**
	 * Closes the cursor as soon as the count is read. Returns true when at least one row matches,
	 * and false when none match or the query throws.
	 */
	public boolean jugeUserHasBlogData(long uim,int type)
	{
		boolean flag =false;
		String col[] =  new String[]{ "Uim","Type", "FriendsName" };
		
		String strValue =  "Uim=" + uim +" and "+"Type="+type;
		try
		{
			Cursor cursor  = m_blog_db.query("BlogInfoTable", col,strValue, null, null, null, null);
		
			int x = cursor.getCount();
			cursor.close();
			if(x > 0)
			{
				flag = true;
			}
		}
		catch(SQLException e)
		{
			flag = false;
			e.printStackTrace();
		}
		
		
		return flag;	
	}
	
	
	/**
	 * The game table lives in the main database m_db, so openDB must run first.
	 */
	public void CreateGameInfoTable()
	{
		String sqlstr = "CREATE TABLE IF NOT EXISTS GameInfoTable (ID INTEGER PRIMARY KEY, GameID LONG,MD5 STRING, XMLDATA STRING);";
		
		try
		{
			m_db.execSQL(sqlstr);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Always inserts, so saving the same GameID twice leaves two rows. Without an ORDER BY, the
	 * query's row order decides which one getGameInfoData returns.
	 */
	public void  saveGameInfoData(long gameID,String md5,String xmlData)
	{
	
			String sqlstr = "insert into GameInfoTable(GameID, MD5, XMLDATA) values (?,?,?);";
			Object[] args = new Object[]{gameID,md5, xmlData};
			try
			{
				m_db.execSQL(sqlstr, args);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		
	}
	
	/**
	 * dataId indexes the projection: 0 is GameID, 1 is MD5 and 2 is XMLDATA. For example,
	 * getGameInfoData(7, 2) returns the XMLDATA text of a row with GameID 7, or null if there is
	 * none.
	 */
	public String  getGameInfoData(long gameID, int dataId)
	{
		String result = null;
		Cursor cursor = null;
		
		String col[] =  new String[]{ "GameID","MD5","XMLDATA" };
		
		String strValue =  "GameID="+gameID ;
		try
		{
			cursor = m_db.query("GameInfoTable", col,strValue, null, null, null, null);
			
			
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				result=cursor.getString(dataId);
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		
		
		if(cursor != null)
		{
			cursor.close();
		}
		
		return result;
	}

	/**
	 * Removes every row with that GameID.
	 */
	public void deleteGameInfo(Long gameID)
	{
	String sqlstr = "delete from GameInfoTable WHERE GameID=" + gameID;
	try
	{
		m_db.execSQL(sqlstr);
	}
	catch (SQLException e)
	{
		e.printStackTrace();
	}
}
	
	
}
