/*
 * Stores withdrawal bills in a WithDraw table, using the database that AJSqliteBase opens, through
 * one shared instance from GetInstance. Each public method opens the database, runs one statement
 * and closes it again; every method except DeleteBill first makes sure the table exists. Amounts
 * are kept as a BLOB: SaveBill encrypts the decimal text of the amount with AJAuthPackInterface
 * and KEY, and LoadBills decrypts and parses it back. The money type stays a plain integer.
 */
package com.welvaRen.db;

import android.database.Cursor;
import android.database.SQLException;

import com.welvaRen.network.AJAuthPackInterface;
import com.welvaRen.tools.AJLog;

import java.util.Vector;

public class AJWithdrawSqlite extends AJSqliteBase
{
	/**
	 * Created on the first GetInstance call and reused after that.
	 */
	private static AJWithdrawSqlite sInstance = null;
	public static AJWithdrawSqlite GetInstance()
	{
		if(sInstance == null)
		{
			sInstance = new AJWithdrawSqlite();
		}
		return sInstance;
	}
	
	//创建数据库表
	private boolean CreateTable()
	{
		// IF NOT EXISTS lets this run before every read or write; it returns false only when
		// execSQL throws.
		String sql = "CREATE TABLE IF NOT EXISTS WithDraw (ID INTEGER PRIMARY KEY, "
				+ "BillNo TEXT, Money BLOB, MoneyType INTEGER)";
		boolean ret = true;
		try{
			m_db.execSQL(sql);
		}catch(SQLException e){
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}
	
	public boolean SaveBill( String billNo, long money, long moneyType )
	{
		boolean ret =false;
		if(!OpenDataBase())
		{
			return ret;
		}
		
		if(!CreateTable())
		{
			return ret;
		}
		
		String sqlstr="insert into WithDraw (BillNo, Money, MoneyType) values (?,?,?);";
		// The amount is encrypted as its decimal text, e.g. 1500 becomes the bytes of "1500",
		// which LoadBills turns back into a number with Long.valueOf.
		String moneyStr = Long.toString(money);
		byte[] moneyEncry = AJAuthPackInterface.Encrypt(moneyStr.getBytes(), KEY);
		// ID is left out so SQLite assigns it as the INTEGER PRIMARY KEY, and execSQL binds the
		// encrypted bytes as a BLOB.
		Object[] args={billNo, moneyEncry, moneyType};
		ret = false;
		try {
			m_db.execSQL(sqlstr,args);
			ret = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		CloseDataBase();
		return ret;
	}
	
	public boolean DeleteBill( String billNo )
	{
		boolean ret =false;
		if(!OpenDataBase())
		{
			return ret;
		}
		// BillNo is not unique, so every row with this bill number is removed; matching no row
		// still counts as success.
		String sqlstr="delete from WithDraw WHERE BillNo = ?";

		ret = false;				
		try {
			m_db.execSQL(sqlstr, new Object[]{billNo});
			ret = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		CloseDataBase();
		return ret;
	}
	
	public long GetMoneyType( String billNo )
	{
		// Stays -1 when the database cannot be opened, billNo is null, no row matches or the query
		// fails; if bill numbers repeat, the first row the cursor returns wins.
		long ret = -1;
		if(!OpenDataBase())
		{
			return ret;
		}
		
		if(!CreateTable())
		{
			return ret;
		}
		
		Cursor cursor = null;
		try {
			if(billNo != null){
				cursor = m_db.query("WithDraw", null, "BillNo = ?", new String[]{billNo}, null, null, null);
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
					ret = cursor.getLong(cursor.getColumnIndex("MoneyType"));
				}
			}
		} catch (SQLException e) {
			AJLog.e("AJWithdrawSqlite", String.valueOf(e));
		} finally{
			if(cursor != null){
				cursor.close();
			}
			CloseDataBase();
		}	
		
		return ret;
	}
	
	public Vector<AJWithdrawBillInfo> LoadBills()
	{
		// Stays null, not an empty Vector, when there are no rows or the database cannot be
		// opened, so callers must check for null.
		Vector<AJWithdrawBillInfo> ret = null;
		if(!OpenDataBase())
		{
			return ret;
		}
		
		if(!CreateTable())
		{
			return ret;
		}
		
		Cursor cursor = null;
		String[] info ={"ID", "BillNo", "Money", "MoneyType"};
		try {
			cursor = m_db.query("WithDraw", info, null, null, null, null, null);
			if(cursor.getCount() > 0){
				ret = new Vector<AJWithdrawBillInfo>();
				cursor.moveToFirst();
				do{
					AJWithdrawBillInfo data = new AJWithdrawBillInfo();
					// Columns are read by position, so idx must follow the order of the info
					// array.
					int idx = 0;
					data.m_id = cursor.getInt(idx++);
					data.m_billNo = cursor.getString(idx++);
					byte[] moneyEncry = cursor.getBlob(idx++);
					data.m_moneyType = cursor.getLong(idx++);
					// A row with no BLOB keeps whatever m_money a new AJWithdrawBillInfo holds,
					// and decrypted text that is not a number gives 0.
					if(moneyEncry != null){
						byte[] moneyDecry = AJAuthPackInterface.Decrypt(moneyEncry, KEY);
						String moneyStr = new String(moneyDecry);
						try{
							data.m_money = Long.valueOf(moneyStr);
						}catch (NumberFormatException e) {
							data.m_money = 0L;
						}
					}
					ret.add(data);
				} while(cursor.moveToNext());
			}			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			CloseDataBase();
		}
		
		return ret;		
	}
	
}
