/*
 * Stores and reads a user's friend groups and friends in two SQLite tables, aj_friend_group and
 * aj_friend_info, each filtered by an account column. Every public method opens the writable
 * database through openDB, runs one query, one delete or a batch of inserts, and closes the handle
 * through closeDB in its finally block, so no handle stays open between calls. Errors are logged
 * and swallowed: readers then return whatever rows were collected, often an empty Vector, and
 * writers return normally. Inserts add rows rather than update them, so replacing an account's
 * data means calling the matching remove method first.
 */
package com.welvaRen.manager.friend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvaRen.db.AJGeneralInfoDBHelper;
import com.welvaRen.tools.AJLog;

import java.util.Vector;

public class AJFriendDBManager
{
	private AJGeneralInfoDBHelper mDBHelper;
	/**
	 * Shared handle set by openDB and closed by closeDB; it keeps its reference after closing,
	 * which is why openDB also checks isOpen.
	 */
	private SQLiteDatabase mDatabase;
	
	public AJFriendDBManager(Context context)
	{
		mDBHelper = new AJGeneralInfoDBHelper(context);
	}
	
	public Vector<AJFriendGroupInfo> getGroupInfos(String account)
	{
		Vector<AJFriendGroupInfo> groupInfos = new Vector<AJFriendGroupInfo>();
		openDB();
		Cursor c = null;
		try 
		{
			String where = "account = ?";
			// String.valueOf turns a null account into the text "null", so a null account matches
			// rows stored with that text instead of failing.
			c = mDatabase.query("aj_friend_group", null, where, new String[] { String.valueOf(account) }, null, null, null);
			if (c.getCount() > 0)
			{
				// The cursor starts before the first row; moving to it once and then once per
				// iteration reads exactly getCount rows, e.g. 3 rows give three reads and three
				// moves.
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++)
				{
					AJFriendGroupInfo groupInfo = new AJFriendGroupInfo();
					groupInfo.setAccount(c.getString(c.getColumnIndex("account")));
					groupInfo.setGroupID(c.getInt(c.getColumnIndex("groupID")));
					groupInfo.setGroupName(c.getString(c.getColumnIndex("groupName")));
					groupInfos.add(groupInfo);
					c.moveToNext();
				}
			}
		} 
		catch (Exception e) 
		{
			AJLog.e("AJFriendDBManager", "getGroupInfos: " + e);
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
			closeDB();
		}
		return groupInfos;
	}
	
	/**
	 * Inserts run one by one without a transaction; SQLiteDatabase.insert reports a failed row by
	 * returning -1 and the loop goes on, while an exception, such as from a null element, ends the
	 * loop with the earlier rows already written.
	 */
	public void insertGroupInfos(Vector<AJFriendGroupInfo> groupInfos)
	{
		openDB();
		try 
		{
			for (int i = 0; i < groupInfos.size(); i++)
			{
				AJFriendGroupInfo groupInfo = groupInfos.get(i);
				ContentValues contentValue = new ContentValues();
				contentValue.put("account", groupInfo.getAccount());
				contentValue.put("groupID", groupInfo.getGroupID());
				contentValue.put("groupName", groupInfo.getGroupName());
				mDatabase.insert("aj_friend_group", null, contentValue);
			}
		} 
		catch (Exception e) 
		{
			AJLog.e("AJFriendDBManager", "insertGroupInfos: " + e);
		}
		finally
		{
			closeDB();
		}
	}
	
	public void removeGroupInfos(String account)
	{
		openDB();
		try 
		{
			String where = "account = ?";
			mDatabase.delete("aj_friend_group", where, new String[] { String.valueOf(account) });
		} 
		catch (Exception e) 
		{
			AJLog.e("AJFriendDBManager", "removeGroupInfos: " + e);
		}
		finally
		{
			closeDB();
		}
	}
	
	public Vector<AJFriendInfo> getFriendInfos(String account)
	{
		Vector<AJFriendInfo> friendInfos = new Vector<AJFriendInfo>();
		openDB();
		Cursor c = null;
		try 
		{
			String where = "account = ?";
			c = mDatabase.query("aj_friend_info", null, where, new String[] { String.valueOf(account) }, null, null, null);
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++)
				{
					AJFriendInfo friendInfo = new AJFriendInfo();
					friendInfo.setAccount(c.getString(c.getColumnIndex("account")));
					// friendUin is read as a long, matching the long field in AJFriendInfo.
					friendInfo.setFriendUin(c.getLong(c.getColumnIndex("friendUin")));
					friendInfo.setGroupID(c.getInt(c.getColumnIndex("groupID")));
					friendInfo.setNickname(c.getString(c.getColumnIndex("nickname")));
					friendInfo.setHeadIcon(c.getString(c.getColumnIndex("headIcon")));
					friendInfos.add(friendInfo);
					c.moveToNext();
				}
			}
		} 
		catch (Exception e) 
		{
			AJLog.e("AJFriendDBManager", "getFriendInfos: " + e);
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
			closeDB();
		}
		return friendInfos;
	}
	
	public void insertFriendInfos(Vector<AJFriendInfo> friendInfos)
	{
		openDB();
		try 
		{
			for (int i = 0; i < friendInfos.size(); i++)
			{
				AJFriendInfo friendInfo = friendInfos.get(i);
				ContentValues contentValue = new ContentValues();
				contentValue.put("account", friendInfo.getAccount());
				contentValue.put("friendUin", friendInfo.getFriendUin());
				contentValue.put("groupID", friendInfo.getGroupID());
				contentValue.put("nickname", friendInfo.getNickname());
				contentValue.put("headIcon", friendInfo.getHeadIcon());
				mDatabase.insert("aj_friend_info", null, contentValue);
			}
		} 
		catch (Exception e) 
		{
			AJLog.e("AJFriendDBManager", "insertFriendInfos: " + e);
		}
		finally
		{
			closeDB();
		}
	}
	
	public void removeFriendInfos(String account)
	{
		openDB();
		try 
		{
			String where = "account = ?";
			mDatabase.delete("aj_friend_info", where, new String[] { String.valueOf(account) });
		} 
		catch (Exception e) 
		{
			AJLog.e("AJFriendDBManager", "removeFriendInfos: " + e);
		}
		finally
		{
			closeDB();
		}
	}
	
	private void openDB()
	{
		// Opens only when there is no handle or the last one was closed; if getWritableDatabase
		// throws, mDatabase keeps its old value and the caller's database call then fails inside
		// its own try block.
		if (mDatabase == null || !mDatabase.isOpen())
		{
			try 
			{
				mDatabase = mDBHelper.getWritableDatabase();
			} 
			catch (Exception e) 
			{
				AJLog.e("AJConfigDBManager", "openDB: " + e);
			}
		}
	}
	
	private void closeDB()
	{
		// The checks let closeDB run after a failed openDB without throwing.
		if (mDatabase != null && mDatabase.isOpen())
		{
			mDatabase.close();
		}
	}
}
