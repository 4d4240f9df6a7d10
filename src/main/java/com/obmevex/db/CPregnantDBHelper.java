/*
 * Stores and reads rows of one SQLite table, table_pregnant in Pregnant.db, holding a value, a
 * time, month/day/hour text and menses, status and sleep integers. Callers get the shared instance
 * from getInstance, which builds a new DbHelper and puts a fresh writable connection into m_db on
 * every call. Each public data method then works on m_db and closes it before returning, so
 * getInstance has to be called again before every operation. Query methods turn cursor rows into
 * CPregnantDTO or CTemperatureDTO objects, and the inner DbHelper creates the table on first open.
 */
package com.obmevex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obmevex.bean.CPregnantDTO;
import com.obmevex.bean.CTemperatureDTO;

import java.util.ArrayList;

public class CPregnantDBHelper
{
	/**
	 * Replaced on every openDataBase call and closed at the end of each public data method, so it
	 * is only open between a getInstance call and the next operation.
	 */
	private SQLiteDatabase m_db;//当前打开的数据库
	private Context m_context;//打开数据库所需的上下文环境

	/**
	 * Process-wide single instance; it keeps the Context from the first getInstance call for its
	 * whole life.
	 */
	private static CPregnantDBHelper m_pregnantDBHelper = null;
	private DbHelper helper;//DbHelper实例

	//定义构造函数CPregnantDBHelper
	private CPregnantDBHelper(Context context)
	{
		m_context = context;
	}
	
	//定义静态方法getInstance，每次调用都会重新打开数据库
	public static CPregnantDBHelper getInstance(Context context)
	{
		if (m_pregnantDBHelper == null)
		{
			// Only the first caller's context is stored; contexts passed in later calls are
			// ignored.
			m_pregnantDBHelper = new CPregnantDBHelper(context);
		}
		
		
		// Runs even when the instance already exists, because the previous operation closed m_db.
		return m_pregnantDBHelper.openDataBase();
	}
	
	/****************************************************************
	 * 方法含义：获取可写数据库的连接
	 ****************************************************************/
	// 数据库打开方式为可写打开
	private CPregnantDBHelper openDataBase()
	{
		// A new DbHelper is built each time; getWritableDatabase runs onCreate when the database
		// file is new, or onUpgrade when the stored version differs from 1.
		helper = new DbHelper(m_context);
		m_db = helper.getWritableDatabase();
		return m_pregnantDBHelper;
	}
	
	
	
	/**
	 * Deletes every row of table_pregnant, as deleteAllPregnant does, and returns whatever delete
	 * reports.
	 */
	public int deleteAllRecentRecord()
	{
		int count = deleteAllInfo("table_pregnant");
		m_db.close();
		
		return count;
	}
	
	/****************************************************************
	 * 方法含义：删除
	 ****************************************************************/
	private int deleteAllInfo(String strTableName)
	{
		// A null where clause with null arguments makes the delete apply to the whole table.
		return m_db.delete(strTableName, null, null);
	}
	
	
	
	/**
	 * Always inserts a new row and never updates an existing one, so saving the same DTO twice
	 * gives two rows with different _id values.
	 */
	public boolean editPregnantInfo(CPregnantDTO param)
	{
		boolean flag = false;
		flag = savePregnantInfo(param);
		m_db.close();
		return flag;
	}
	
	
	/****************************************************************
	 * 方法含义：插入
	 ****************************************************************/
	private boolean savePregnantInfo(CPregnantDTO param)
	{
		boolean flag = false;
		try
		{	
			//ContentValues保存列名与值的映射，key限制为String类型，只能通过put(key,value）来添加。
			ContentValues values = new ContentValues();
			//将孕期相关信息添加到values集合中
			values.put("value", param.getTemValue());
			values.put("time", param.getTime());
			values.put("hour", param.getHour());
			values.put("month", param.getMonth());
			values.put("day", param.getDay());
			values.put("menses", param.getMenses());
			values.put("status", param.getStatus());
			values.put("sleep", param.getSleep());
			// No _id is put, so AUTOINCREMENT assigns it; the row id returned by insert is not
			// kept, and the flag only tells whether an exception was thrown.
			m_db.insert("table_pregnant", null, values);
			flag = true;
		}
		catch (Exception ex)
		{
			// The exception is printed and swallowed; the caller still closes m_db afterwards.
			ex.printStackTrace();
		}
		
		return flag;
	
	}
	
	
	/****************************************************************
	 * 方法含义：删除所有孕期数据
	 ****************************************************************/
	public int deleteAllPregnant()
	{
		int resultId = deleteAllPregnantInfo();
		m_db.close();
		
		return resultId;
	}
	
	/****************************************************************
	 * 方法含义：删除所有孕期数据
	 ****************************************************************/
	private int deleteAllPregnantInfo()
	{
		return m_db.delete("table_pregnant", null, null);

	}
	
	
	/****************************************************************
	 * 方法含义：根据记录ID删除孕期数据
	 ****************************************************************/
	public boolean deletePregnantById(String strID)
	{
		// An id that matches no row deletes nothing and still returns true; false is returned only
		// when delete throws.
		boolean flag = false;
		try
		{
			//删除数据库id==strID的数据
			m_db.delete("table_pregnant", "_id=?", new String[]{strID});
			flag = true;
		}
		catch (Exception ex)
		{
			flag = false;
			ex.printStackTrace();
		}
		
		// Closes on both the success and the exception path.
		m_db.close();
		
		return flag;
	}
	
	

	/****************************************************************
	 * 方法含义：查询数据
	 ****************************************************************/
	public ArrayList<CPregnantDTO> selectAllPregnantRecord(String strFlag)
	{
		// Returns null unless strFlag is exactly "table_pregnant", and an empty list when the
		// table has no rows; a null strFlag throws NullPointerException.
		ArrayList<CPregnantDTO> list = null;
		//判断传入的参数是否为table_pregnant
		if (strFlag.equals("table_pregnant"))
		{
			list = getUserAllPregnantRecord();
		}
		return list;
	}
	
	/****************************************************************
	 * 方法含义：查询所有孕期数据
	 ****************************************************************/
	private ArrayList<CPregnantDTO> getUserAllPregnantRecord()
	{
		//获得数据库table_pregnant中的所有记录并按照value降序排列
		Cursor cursor = m_db.rawQuery("select * from table_pregnant order by value desc;",null);
		// Rows come back sorted by value, highest first: stored values 36.5, 37.0 and 36.8 are
		// returned as 37.0, 36.8, 36.5.
		ArrayList<CPregnantDTO> list = new ArrayList<CPregnantDTO>();
		
		//cursor.moveToNext()方法来遍历
		while (cursor.moveToNext())
		{
			//将数据封装到bean类中
			CPregnantDTO param = new CPregnantDTO();
			// Column indexes are looked up again for every row; _id is read as a string from the
			// integer key.
			param.setPregnantID(cursor.getString(cursor.getColumnIndex("_id")));
			param.setTemValue(cursor.getFloat(cursor.getColumnIndex("value")));
			param.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			param.setHour(cursor.getString(cursor.getColumnIndex("hour")));
			param.setMonth(cursor.getString(cursor.getColumnIndex("month")));
			param.setDay(cursor.getString(cursor.getColumnIndex("day")));
			param.setMenses(cursor.getInt(cursor.getColumnIndex("menses")));
			param.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			param.setSleep(cursor.getInt(cursor.getColumnIndex("sleep")));
			//将param添加到list
			list.add(param);
		}
		// The cursor is closed before the connection it reads from.
		cursor.close();
		m_db.close();
		return list;
	}
	
	
	/****************************************************************
	 * 方法含义：根据月份查询所有温度数据
	 ****************************************************************/
	public ArrayList<CTemperatureDTO> getUserAllTemperatureRecordMonth(String strMonth)
	{
		//获得数据库表table_pregnant中符合条件的记录
		Cursor cursor = m_db.rawQuery("select * from table_pregnant where month = ?;", new String[]{strMonth});
		// Month is compared as exact text and there is no ORDER BY, so row order is left to
		// SQLite; only six columns are copied, and menses, status and sleep are dropped.
		ArrayList<CTemperatureDTO> list = new ArrayList<CTemperatureDTO>();
		//遍历所有记录
		while (cursor.moveToNext())
		{
			//将数据封装到bean类中
			CTemperatureDTO param = new CTemperatureDTO();
			param.setTemperatureID(cursor.getString(cursor.getColumnIndex("_id")));
			param.setTemValue(cursor.getFloat(cursor.getColumnIndex("value")));
			param.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			param.setMonth(cursor.getString(cursor.getColumnIndex("month")));
			param.setDay(cursor.getString(cursor.getColumnIndex("day")));
			param.setHour(cursor.getString(cursor.getColumnIndex("hour")));
			//将param添加到list
			list.add(param);
		}
		cursor.close();
		m_db.close();
		return list;
	}
	
	
	
	/****************************************************************
	 * 方法含义：根据天查询所有温度数据
	 ****************************************************************/
	public ArrayList<CTemperatureDTO> getUserAllTemperatureRecordDay(String strDay)
	{
		//获得数据库表table_pregnant中符合条件的记录
		Cursor cursor = m_db.rawQuery("select * from table_pregnant where day = ?;", new String[]{strDay});
		// Same mapping as the month query, filtered by exact match on the day text.
		ArrayList<CTemperatureDTO> list = new ArrayList<CTemperatureDTO>();
		//遍历所有记录
		while (cursor.moveToNext())
		{
			//将数据封装到bean类中
			CTemperatureDTO param = new CTemperatureDTO();
			param.setTemperatureID(cursor.getString(cursor.getColumnIndex("_id")));
			param.setTemValue(cursor.getFloat(cursor.getColumnIndex("value")));
			param.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			param.setMonth(cursor.getString(cursor.getColumnIndex("month")));
			param.setDay(cursor.getString(cursor.getColumnIndex("day")));
			param.setHour(cursor.getString(cursor.getColumnIndex("hour")));
			//将param添加到list
			list.add(param);
		}
		cursor.close();
		m_db.close();
		return list;
	}
	
	
	
	
	/****************************************************************
	 * 方法含义：根据月份查询所有孕期数据
	 ****************************************************************/
	public ArrayList<CPregnantDTO> getUserAllPregnantRecordMonth(String strMonth)
	{
		//获得数据库table_pregnant中符合条件的记录并按照value降序排列
		Cursor cursor = m_db.rawQuery("select * from table_pregnant where month = ? order by value desc;", new String[]{strMonth});
		// Like the month temperature query, but keeps all nine columns and sorts by value
		// descending.
		ArrayList<CPregnantDTO> list = new ArrayList<CPregnantDTO>();
		
		//cursor.moveToNext()方法来遍历
		while (cursor.moveToNext())
		{
			//将数据封装到bean类中
			CPregnantDTO param = new CPregnantDTO();
			param.setPregnantID(cursor.getString(cursor.getColumnIndex("_id")));
			param.setTemValue(cursor.getFloat(cursor.getColumnIndex("value")));
			param.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			param.setHour(cursor.getString(cursor.getColumnIndex("hour")));
			param.setMonth(cursor.getString(cursor.getColumnIndex("month")));
			param.setDay(cursor.getString(cursor.getColumnIndex("day")));
			param.setMenses(cursor.getInt(cursor.getColumnIndex("menses")));
			param.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			param.setSleep(cursor.getInt(cursor.getColumnIndex("sleep")));
			//将param添加到list
			list.add(param);
		}
		cursor.close();
		m_db.close();
		return list;
	}
	
	
	/****************************************************************
	 * 方法含义：根据天查询所有孕期数据
	 ****************************************************************/
	public ArrayList<CPregnantDTO> getUserAllPregnantRecordDay(String strDay)
	{
		//获得数据库table_pregnant中符合条件的记录并按照value降序排列
		Cursor cursor = m_db.rawQuery("select * from table_pregnant where day = ? order by value desc;", new String[]{strDay});
		// Exact match on the day text, highest value first.
		ArrayList<CPregnantDTO> list = new ArrayList<CPregnantDTO>();
		
		//cursor.moveToNext()方法来遍历
		while (cursor.moveToNext())
		{
			//将数据封装到bean类中
			CPregnantDTO param = new CPregnantDTO();
			param.setPregnantID(cursor.getString(cursor.getColumnIndex("_id")));
			param.setTemValue(cursor.getFloat(cursor.getColumnIndex("value")));
			param.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			param.setHour(cursor.getString(cursor.getColumnIndex("hour")));
			param.setMonth(cursor.getString(cursor.getColumnIndex("month")));
			param.setDay(cursor.getString(cursor.getColumnIndex("day")));
			param.setMenses(cursor.getInt(cursor.getColumnIndex("menses")));
			param.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			param.setSleep(cursor.getInt(cursor.getColumnIndex("sleep")));
			//将param添加到list
			list.add(param);
		}
		cursor.close();
		m_db.close();
		return list;
	}
	
	
	

	/****************************************************************
	 * 方法含义：关闭数据库
	 ****************************************************************/
	public void closeDataBase()
	{
		// Guards against a connection that was never opened or was already closed by a data
		// method, so it can be called at any time.
		if(null != m_db)
		{
			if(m_db.isOpen())
			{
				m_db.close();
			}
		}
	}

	/**
	 * Database file Pregnant.db at schema version 1.
	 */
	private class DbHelper extends SQLiteOpenHelper
	{
		public DbHelper(Context context)
		{
			super(context, "Pregnant.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// month, day and hour are stored as text and compared as text by the queries; time is
			// an integer column read back with getLong.
			db.execSQL("create table table_pregnant(_id INTEGER PRIMARY KEY AUTOINCREMENT,value REAL,time INTEGER, month nvarchar(50), day nvarchar(50), hour nvarchar(50), menses INTEGER, status INTEGER, sleep INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// An upgrade drops the table and recreates it, so every stored row is lost.
			db.execSQL("drop table if exists table_pregnant");
			onCreate(db);
		}
	}
}
