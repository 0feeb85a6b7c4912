/*
 * Stores and reads server address rows in the aj_server_config SQLite table through
 * AJKeyInfoDBHelper. Every public method calls openDB first and closeDB in its finally block, so
 * the handle never stays open between calls and each call opens it again. Rows are keyed by
 * serverName and environment. AJConfigManager replaces an environment's list by calling
 * removeConfig with an empty name and then saveConfigInfos. Database errors are logged and never
 * thrown, so a failed read yields an empty result.
 */
package com.welvaRen.manager.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvaRen.db.AJKeyInfoDBHelper;
import com.welvaRen.tools.AJLog;

import java.util.Vector;

public class AJConfigDBManager
{
    private AJKeyInfoDBHelper mDBHelper;

    /**
     * Shared by all methods and usable only between openDB and closeDB; it stays null if the first
     * open failed.
     */
    private SQLiteDatabase mDatabase;

    public AJConfigDBManager(Context context)
    {
        mDBHelper = new AJKeyInfoDBHelper(context);
    }

    /**
     * 根据服务器名和环境获取相应的配置信息
     */
    public Vector<AJConfigInfo> getConfigInfos(String name,
            String environment)
    {
        // Returned even when the query fails, so callers get an empty vector, never null.
        Vector<AJConfigInfo> configInfo = new Vector<AJConfigInfo>();
        openDB();

        Cursor cursor = null;
        try
        {
            String where = "serverName" + " = ?" + " and "
                    + "environment" + " = ?";
            String[] whereArgs = new String[] { String.valueOf(name),
                    String.valueOf(environment) };
            // Rows come back in ascending serverOrder, and AJConfigInfoManager treats the first
            // element as the highest priority.
            cursor = this.mDatabase.query("aj_server_config", null,
                    where, whereArgs, null, null, "serverOrder");
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                // moveToFirst before the loop and moveToNext at the end of each pass keep the
                // cursor on row i while that row is read.
                for (int i = 0; i < cursor.getCount(); i++)
                {
                    AJConfigInfo info = new AJConfigInfo();
                    info.setServerName(cursor.getString(cursor
                            .getColumnIndex("serverName")));
                    info.setServerIP(cursor.getString(cursor
                            .getColumnIndex("serverIP")));
                    info.setServerPort(cursor.getInt(cursor
                            .getColumnIndex("serverPort")));
                    info.setServerTimeOut(cursor.getInt(cursor
                            .getColumnIndex("serverTimeOut")));
                    info.setServerOrder(cursor.getInt(cursor
                            .getColumnIndex("serverOrder")));
                    info.setEnvironment(cursor.getString(cursor
                            .getColumnIndex("environment")));

                    configInfo.add(info);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e)
        {
            AJLog.e("AJConfigDBManager", "getConfigInfos: " + e);
        } finally
        {
            if (cursor != null)
                cursor.close();

            closeDB();
        }

        return configInfo;
    }

    /**
     * 保存配置信息
     * 
     * @param configInfos
     */
    public void saveConfigInfos(Vector<AJConfigInfo> configInfos)
    {
        openDB();

        try
        {
            for (int i = 0; i < configInfos.size(); i++)
            {
                AJConfigInfo info = configInfos.get(i);
                
                ContentValues values = new ContentValues();
                values.put("serverName", info.getServerName());
                values.put("serverIP", info.getServerIP());
                values.put("serverPort", info.getServerPort());
                values.put("serverTimeOut", info.getServerTimeOut());
                values.put("serverOrder", info.getServerOrder());
                values.put("environment", info.getEnvironment());
                
                // Plain insert with no duplicate check: saving the same list twice stores every
                // row twice. AJConfigManager clears the environment with removeConfig before
                // calling this.
                mDatabase.insert("aj_server_config", null, values);
            }
        } catch (Exception e)
        {
            AJLog.e("AJConfigDBManager", "saveConfigInfos: " + e);
        } finally
        {
            closeDB();
        }
    }

    /**
     * 删除配置信息，服务器名为空时删除该环境下的全部配置
     */
    public void removeConfig(String name, String environment)
    {
        openDB();

        try
        {
            String where = null;
            String[] whereArgs = null;

            // An empty name widens the delete to every server in the environment. name must not be
            // null; otherwise equals throws, and the delete is skipped after the catch logs the
            // error.
            if (name.equals(""))
            {
                where = "environment" + " = ?";
                whereArgs = new String[] { String.valueOf(environment) };
            } else
            {
                where = "serverName" + " = ?" + " and "
                        + "environment" + " = ?";
                whereArgs = new String[] { name,
                        String.valueOf(environment) };
            }

            mDatabase.delete("aj_server_config", where, whereArgs);
        } catch (Exception e)
        {
            AJLog.e("AJConfigDBManager", "removeConfig: " + e);
        } finally
        {
            closeDB();
        }
    }

    private void openDB()
    {
        // An open handle is reused; otherwise a writable one is requested from the helper. If that
        // fails, mDatabase stays null or closed, and the caller's query throws into the caller's
        // own catch.
        if (mDatabase == null || !mDatabase.isOpen())
        {
            try
            {
                mDatabase = mDBHelper.getWritableDatabase();
            } catch (Exception e)
            {
                AJLog.e("AJConfigDBManager", "openDB: " + e);
            }
        }
    }

    private void closeDB()
    {
        // The guard makes a failed open or a second close do nothing.
        if (mDatabase != null && mDatabase.isOpen())
            mDatabase.close();
    }
}
