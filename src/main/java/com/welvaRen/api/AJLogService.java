/*
 * Builds log records in two steps: StartLog inserts a row through AJLogSqlite and keeps a TLogInfo
 * in a static map keyed by the returned id. The Add* methods encode one typed value as a tagged
 * byte array and hand it to that record through SetLogData. EndLog writes the record back with
 * UpdateLog and drops it from the map. All callers share the one static map, so an id can be used
 * only between its StartLog and a successful EndLog.
 */
package com.welvaRen.api;

import com.welvaRen.AJDynamicConfig;
import com.welvaRen.db.AJLogSqlite;
import com.welvaRen.network.AJBufferStream;
import com.welvaRen.network.AJLogConnService;
import com.welvaRen.network.protocol.TLogInfo;
import com.welvaRen.tools.AJLog;

import java.util.HashMap;

/**
 * AJLogService
 * 
 * 日志服务
 * <p/>Open Api
 * 
 */
public class AJLogService
{
	private static final String LOG_TAG = "AJLogService";
	// 日志存放，key:数据库生成的id，value：日志
	private static HashMap<Long,TLogInfo> mapLogInfo = new HashMap<Long, TLogInfo>();
	
	// API
	/**
	 * 生成日志
	 * @param logLevel 日志级别，小于动态配置中的日志级别时才记录
	 * @param gameId 游戏id
	 * @param logType 该日志的分类
	 * @return 该日志的id，失败时为-1
	 */
	public static long StartLog(int logLevel,long gameId,long logType)
	{
		// Only StartLog restores the map when it is null; the Add* methods and EndLog read it
		// directly.
		if(mapLogInfo == null)
		{
			mapLogInfo = new HashMap<Long, TLogInfo>();
		}
		
		// -1 is returned only when the level filter rejects the log; once the insert runs, its own
		// result is returned instead, even when that is zero or negative.
		long lResult = -1;
		
		//判断允许等级
		if(logLevel < AJDynamicConfig.GetInstance().GetLogLevel())
		{
			//向数据库插入该日志，获取id
			lResult = AJLogSqlite.GetInstance().InsertLog((short)0,gameId,logType);
			// Only a positive id counts as a stored row; the map entry mirrors the flag 0, game id
			// and type that were just inserted.
			if(lResult > 0)
			{
				TLogInfo logInfo = new TLogInfo(lResult);
				logInfo.SetLogFlag((short)0);
				logInfo.SetGameId(gameId);
				logInfo.SetLogType(logType);
				mapLogInfo.put(lResult, logInfo);
				AJLog.d(LOG_TAG, "StartLog: logID = " + lResult);
			}
			else
			{
				AJLog.w(LOG_TAG, "StartLog: insert log failure");
			}
		}
		else
			AJLog.w(LOG_TAG, "StartLog: not report this log because of the log level so big");
		
		return lResult;
	}
	
	/**
	 * 结束日志，写入数据库
	 * @param logID 日志id
	 */
	public static void EndLog(long logID)
	{
		TLogInfo logInfo = mapLogInfo.get(logID);
		
		// Both conditions must hold; if CanEndLog returns false, the record is neither updated nor
		// removed and stays in the map, so a later EndLog with the same id can still complete it.
		if(logInfo != null && AJLogConnService.GetInstance().CanEndLog() == true)
		{
			//向数据库更新该日志
			AJLogSqlite.GetInstance().UpdateLog(logInfo);
			// 移除该日志
			mapLogInfo.remove(logID);
			
			// The count is raised only after the update and the removal.
			AJLogConnService.GetInstance().AddLogCount();
			
			AJLog.d(LOG_TAG, "EndLog: logID = " + logID);
		}
		else
		{
			AJLog.w(LOG_TAG, "EndLog: the log is not exists");
		}
	}
	
	/**
	 * 添加int型临时logInfo
	 * @param num 为integer
	 * @param logID 为日志的id
	 */
	public static void AddInt(int num,long logID)
	{
		TLogInfo logInfo = mapLogInfo.get(logID);
		
		if(logInfo != null)
		{
			// Layout: one tag byte (3 for int), then the four bytes int2Byte writes at offset 1,
			// five bytes in all.
			byte[] bLogData = new byte[5];
			
			bLogData[0] = 3;
			
			AJBufferStream.int2Byte(num,bLogData,1);
			
			logInfo.SetLogData(bLogData);
		}
		else
		{
			AJLog.v(LOG_TAG, "AddInt: the log is not exists");
		}
	}
	
	/**
	 * 添加short型临时logInfo
	 * @param num 为short
	 * @param logID 为日志的id
	 */
	public static void AddShort(short num,long logID)
	{
		TLogInfo logInfo = mapLogInfo.get(logID);
		if(logInfo != null)
		{
			// Tag 2 plus the two short bytes written at offset 1 gives three bytes.
			byte[] bLogData = new byte[3];
			
			bLogData[0] = 2;
			
			AJBufferStream.short2Byte(num,bLogData,1);
			
			logInfo.SetLogData(bLogData);
		}
		else
		{
			AJLog.v(LOG_TAG, "AddShort: the log is not exists");
		}
	}
	
	/**
	 * 添加long型临时logInfo
	 * @param num 为long
	 * @param logID 为日志的id
	 */
	public static void AddLong(long num,long logID)
	{
		TLogInfo logInfo = mapLogInfo.get(logID);
		
		if(logInfo != null)
		{
			// Tag 4 plus the eight long bytes written at offset 1 gives nine bytes.
			byte[] bLogData = new byte[9];
			
			bLogData[0] = 4;
			
			AJBufferStream.long2Byte(num,bLogData,1);
			
			logInfo.SetLogData(bLogData);
		}
		else
		{
			AJLog.v(LOG_TAG, "AddLong: the log is not exists");
		}
	}
	
	/**
	 * 添加unsigned int型临时logInfo
	 * @param num 为unsigned int
	 * @param logID 为日志的id
	 */
	public static void AddUInt(long num,long logID)
	{
		TLogInfo logInfo = mapLogInfo.get(logID);
		
		if(logInfo != null)
		{
			byte[] bLogData = new byte[5];
			
			bLogData[0] = 7;
			
			// Only the low 32 bits of num are kept; for example 4294967295L casts to int -1, so
			// the same four bytes as AddInt(-1) are written and only tag 7 tells them apart.
			AJBufferStream.int2Byte((int)num,bLogData,1);
			
			logInfo.SetLogData(bLogData);
		}
		else
		{
			AJLog.v(LOG_TAG, "AddUInt: the log is not exists");
		}
	}
	
	/**
	 * 添加String型临时logInfo
	 * @param str 为String
	 * @param logID 为日志的id
	 */
	public static void AddString(String str,long logID)
	{
		TLogInfo logInfo = mapLogInfo.get(logID);
		
		if(logInfo != null)
		{
			// A null string is encoded as an empty one: a three-byte array holding tag 9 and a
			// zero length.
			if(str == null)
			{
				str = "";
			}
			// getBytes uses the platform default charset, so the length prefix counts encoded
			// bytes, not characters.
			byte[] bLogData = new byte[str.getBytes().length + 3];
			
			bLogData[0] = 9;
			
			// The length field is two bytes, taken from positions 2 and 3 of the four bytes
			// int2Byte returns for the byte count.
			byte[] bStrSize = AJBufferStream.int2Byte(str.getBytes().length);
			bLogData[1] = bStrSize[2];
			bLogData[2] = bStrSize[3];
			
			AJBufferStream.WriteBytesToBytes(str.getBytes(),0,bLogData,3,str.getBytes().length);

			logInfo.SetLogData(bLogData);
		}
		else
		{
			AJLog.v(LOG_TAG, "AddString: the log is not exists");
		}
	}
	
	/**
	 * 添加char数组型临时logInfo
	 * @param ch 为char数组
	 * @param logID 为日志的id
	 */
	public static void AddChar(char[] ch,long logID)
	{
		TLogInfo logInfo = mapLogInfo.get(logID);
		
		if(logInfo != null)
		{
			// The chars become a String that is then encoded exactly as in AddString, with the
			// same tag 9 and two-byte length prefix.
			String tmpStr = String.valueOf(ch);
			
			byte[] bLogData = new byte[tmpStr.getBytes().length + 3];
			
			bLogData[0] = 9;
			
			byte[] bStrSize = AJBufferStream.int2Byte(tmpStr.getBytes().length);
			bLogData[1] = bStrSize[2];
			bLogData[2] = bStrSize[3];
			
			AJBufferStream.WriteBytesToBytes(tmpStr.getBytes(),0,bLogData,3,tmpStr.getBytes().length);

			logInfo.SetLogData(bLogData);
		}
		else
		{
			AJLog.v(LOG_TAG, "AddChar: the log is not exists");
		}
	}
}
