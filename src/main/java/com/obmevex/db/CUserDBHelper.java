/*
 * Keeps user profiles and per-user temperature readings in User.db, in two tables: table_user
 * (name, sex, tag) and table_temprecord (value, time and month/day/hour text tied to a userID). It
 * uses the same lifecycle as the pregnancy helper: getInstance keeps one shared instance, builds a
 * new DbHelper and opens a writable connection into m_db each time. Every public data method
 * closes m_db before returning, so callers must call getInstance before each operation. Inserts go
 * through ContentValues, while deletes and queries bind their string arguments to "?" placeholders
 * and map cursor rows into CUserDTO or CTemperatureDTO objects.
 */
package com.obmevex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obmevex.bean.CTemperatureDTO;
import com.obmevex.bean.CUserDTO;

import java.util.ArrayList;

public class CUserDBHelper
{
	private SQLiteDatabase m_db;//当前打开的数据库
	private Context m_context;//打开数据库所需的上下文环境
	
	/**
	 * Single shared instance; the Context from the first getInstance call is the one kept.
	 */
	private static CUserDBHelper m_userDBHelper = null;
	private DbHelper helper;

	/**
	 * Used by DbHelper as the database file name.
	 */
	public static final String DB_NAME = "User.db";//定义常量DB_NAME数据库名为User.db

	//定义构造函数CUserDBHelper
	private CUserDBHelper(Context context)
	{
		m_context = context;
	}
	
	//定义静态方法getInstance，每次调用都会重新打开数据库
	public static CUserDBHelper getInstance(Context context)
	{
		if (m_userDBHelper == null)
		{
			m_userDBHelper = new CUserDBHelper(context);
		}
		
		
		// Reopens the connection on every call, since each data method closes m_db when it
		// finishes.
		return m_userDBHelper.openDataBase();
	}
	
	/****************************************************************
	 * 方法含义：获取可写数据库的连接
	 ****************************************************************/
	// 数据库打开方式为可写打开
	private CUserDBHelper openDataBase()
	{
		// getWritableDatabase creates both tables on first open, or drops and recreates them if
		// the stored version differs from 1.
		helper = new DbHelper(m_context);
		m_db = helper.getWritableDatabase();
		return m_userDBHelper;
	}
	
	
	
	
	/****************************************************************
	 * 方法含义：用户信息编辑
	 ****************************************************************/
	public boolean editUserInfo(CUserDTO param)
	{
		// Adds a new table_user row each time and never updates an existing one.
		boolean flag = false;
		//插入操作
		flag = saveUserInfo(param);
		m_db.close();
		return flag;
	}
	
	
	/****************************************************************
	 * 方法含义：插入
	 ****************************************************************/
	private boolean saveUserInfo(CUserDTO param)
	{
		boolean flag = false;
		try
		{	
			//ContentValues保存列名与值的映射，key限制为String类型，只能通过put(key,value）来添加。
			ContentValues values = new ContentValues();
			//将用户相关信息添加到values集合中
			values.put("name", param.userName);
			values.put("sex", param.sex);
			values.put("tag", param.tag);
			// _id is left to AUTOINCREMENT; the returned row id is discarded, so true only means
			// no exception was thrown.
			m_db.insert("table_user", null, values);
			flag = true;
		}
		catch (Exception ex)
		{
			// Exceptions are ignored without printing, unlike the delete methods, which print the
			// stack trace.
			;
		}
		
		return flag;
	
	}
	
	
	
	/****************************************************************
	 * 方法含义：删除所有用户数据
	 ****************************************************************/
	public int deleteAllRecentRecord()
	{
		// Clears only table_user; rows in table_temprecord stay in place.
		int count = deleteAllInfo("table_user");
		m_db.close();
		
		return count;
	}
	
	/****************************************************************
	 * 方法含义：删除指定表的所有数据
	 ****************************************************************/
	private int deleteAllInfo(String strTableName)
	{
		return m_db.delete(strTableName, null, null);
	}
	
	
	
	
	/****************************************************************
	 * 方法含义：根据记录ID删除用户信息（精确删除）
	 ****************************************************************/
	public boolean deleteRecentDataById(String strID)
	{
		// Removes only the user row; temperature rows whose userID matched it are kept. An id with
		// no match still returns true.
		boolean flag = false;
		try
		{
			//删除数据库id==strID的数据
			m_db.delete("table_user", "_id=?", new String[]{strID});
			flag = true;
		}
		catch (Exception ex)
		{
			flag = false;
			ex.printStackTrace();
		}
		m_db.close();
		return flag;
	}
	
	

	/****************************************************************
	 * 方法含义：查询数据
	 ****************************************************************/
	public ArrayList<CUserDTO> selectAllRecord(String strFlag, String strTag)
	{
		// strFlag only gates the query: anything other than "table_user" gives null, and a null
		// strFlag throws NullPointerException. strTag is what filters the rows.
		ArrayList<CUserDTO> list = null;
		//判断传入的参数是否为table_user
		if (strFlag.equals("table_user"))
		{
			list = getAllUserInfo(strFlag, strTag);
		}
		return list;
	}
	
	/****************************************************************
	 * 方法含义：查询所有用户信息
	 ****************************************************************/
	private ArrayList<CUserDTO> getAllUserInfo(String strFlag, String strTag)
	{
		//获得数据库table_user中符合条件的记录
		Cursor cursor = m_db.rawQuery("select * from table_user where tag = ?;", new String[]{strTag});
		// Tag is matched exactly; users stored with a NULL tag never satisfy "tag = ?" and are
		// never returned here. No ORDER BY, so row order is left to SQLite.
		ArrayList<CUserDTO> list = new ArrayList<CUserDTO>();
		//遍历所有记录
		while (cursor.moveToNext())
		{
			//将数据封装到bean类中
			CUserDTO param = new CUserDTO();
			// CUserDTO fields are set directly; every column, including the integer _id, is read
			// back as a string.
			param.userID = cursor.getString(cursor.getColumnIndex("_id"));
			param.userName = cursor.getString(cursor.getColumnIndex("name"));
			param.sex = cursor.getString(cursor.getColumnIndex("sex"));
			param.tag= cursor.getString(cursor.getColumnIndex("tag"));
			//将param添加到list
			list.add(param);
		}
		cursor.close();
		m_db.close();
		return list;
	}
	
	
	
	
	/****************************************************************
	 * 方法含义：用户体温信息编辑
	 ****************************************************************/
	public boolean editTemperatureInfo(CTemperatureDTO param)
	{
		// Inserts one temperature row per call, even when an identical reading already exists.
		boolean flag = false;
		//插入操作
		flag = saveTemperatureInfo(param);
		m_db.close();
		return flag;
	}
	
	
	/****************************************************************
	 * 方法含义：插入
	 ****************************************************************/
	private boolean saveTemperatureInfo(CTemperatureDTO param)
	{
		boolean flag = false;
		try
		{	
			//ContentValues保存列名与值的映射，key限制为String类型，只能通过put(key,value）来添加。
			ContentValues values = new ContentValues();
			//将体温相关信息添加到values集合中
			values.put("userID", param.getUserID());
			values.put("value", param.getTemValue());
			values.put("time", param.getTime());
			values.put("month", param.getMonth());
			values.put("day", param.getDay());
			values.put("hour", param.getHour());
			// userID goes into an INTEGER column with no foreign key, so nothing checks that it
			// names an existing table_user row.
			m_db.insert("table_temprecord", null, values);
			flag = true;
		}
		catch (Exception ex)
		{
			;
		}
		
		return flag;
	
	}
	
	
	/****************************************************************
	 * 方法含义：删除指定用户的所有体温数据
	 ****************************************************************/
	public int deleteAllTemperature(String strUserID)
	{
		// Deletes only the rows of the given user and returns what delete reports.
		int resultId = deleteAllTemperatureInfo(strUserID);
		m_db.close();
		
		return resultId;
	}
	
	/****************************************************************
	 * 方法含义：删除指定用户的所有体温数据
	 ****************************************************************/
	private int deleteAllTemperatureInfo(String strUserID)
	{
		// The userID text is bound as the argument and compared against the userID column.
		return m_db.delete("table_temprecord", "userID = ?", new String[]{strUserID});

	}
	
	
	/****************************************************************
	 * 方法含义：根据记录ID删除体温数据
	 ****************************************************************/
	public boolean deleteTemperatureById(String strID)
	{
		// Deletes one reading by its _id; a missing id still gives true, and false only comes from
		// an exception.
		boolean flag = false;
		try
		{
			//删除数据库id==strID的数据
			m_db.delete("table_temprecord", "_id=?", new String[]{strID});
			flag = true;
		}
		catch (Exception ex)
		{
			flag = false;
			ex.printStackTrace();
		}
		
		m_db.close();
		
		return flag;
	}
	
	

	/****************************************************************
	 * 方法含义：查询数据
	 ****************************************************************/
	public ArrayList<CTemperatureDTO> selectAllTemperatureRecord(String strFlag, String strUserID)
	{
		// Returns null unless strFlag is exactly "table_temprecord"; an unknown user gives an
		// empty list.
		ArrayList<CTemperatureDTO> list = null;
		//判断传入的参数是否为table_temprecord
		if (strFlag.equals("table_temprecord"))
		{
			list = getUserAllTemperatureRecord(strUserID);
		}
		return list;
	}
	
	/****************************************************************
	 * 方法含义：查询用户所有体温数据
	 ****************************************************************/
	private ArrayList<CTemperatureDTO> getUserAllTemperatureRecord(String strUserID)
	{
		//获得数据库table_temprecord中该用户的所有记录
		Cursor cursor = m_db.rawQuery("select * from table_temprecord where userID =?;", new String[]{strUserID});
		// Unordered: readings come back in whatever order SQLite returns them.
		ArrayList<CTemperatureDTO> list = new ArrayList<CTemperatureDTO>();
		
		//cursor.moveToNext()方法来遍历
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
	 * 方法含义：根据月份查询所有温度数据
	 ****************************************************************/
	public ArrayList<CTemperatureDTO> getUserAllTemperatureRecordMonth(String strUserID, String strMonth)
	{
		//获得数据库表table_temprecord中符合条件的记录
		Cursor cursor = m_db.rawQuery("select * from table_temprecord where userID =? and month = ?;", new String[]{strUserID, strMonth});
		// Both conditions must hold: with userID "3" and month "5", a row for user 3 in month "6"
		// is left out.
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
	public ArrayList<CTemperatureDTO> getUserAllTemperatureRecordDay(String strUserID, String strDay)
	{
		//获得数据库表table_temprecord中符合条件的记录
		Cursor cursor = m_db.rawQuery("select * from table_temprecord where userID =? and day = ?;", new String[]{strUserID, strDay});
		// Filters by user and exact day text, with no ordering.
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
	 * 方法含义：关闭数据库
	 ****************************************************************/
	public void closeDataBase()
	{
		// Checks for null and for an already closed connection, since most methods close m_db
		// themselves.
		if(null != m_db)
		{
			if(m_db.isOpen())
			{
				m_db.close();
			}
		}
	}

	private class DbHelper extends SQLiteOpenHelper
	{
		public DbHelper(Context context)
		{
			// Schema version 1 of User.db; changing it triggers onUpgrade on the next open.
			super(context, DB_NAME, null, 1);
		}

		//定义onCreate函数
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// name, sex and tag accept NULL, so a user saved with a null tag cannot be found by
			// selectAllRecord.
			db.execSQL("create table table_user(_id integer primary key AUTOINCREMENT,name nvarchar(50) NULL,sex nvarchar(50) NULL,tag nvarchar(50) NULL);");
			// month, day and hour are text, and the queries match them exactly as stored.
			db.execSQL("create table table_temprecord(_id INTEGER PRIMARY KEY AUTOINCREMENT,userID INTEGER,value REAL,time INTEGER, month nvarchar(50), day nvarchar(50), hour nvarchar(50));");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Both tables are dropped before being recreated, so an upgrade erases all users and
			// readings.
			db.execSQL("drop table if exists table_user");
			db.execSQL("drop table if exists table_temprecord");
			onCreate(db);
		}
	}
}
