/*
 * Keeps groups in a local SQLite file with one table of auto-numbered ids and names. One lazily
 * created instance is shared, and each getInstance call builds a fresh DbHelper and reopens a
 * writable handle into m_db. The data operations close that handle when they finish, so callers go
 * through getInstance again before each operation. Rows come back as CGroupDTO objects with the id
 * as a string.
 */
package com.obmevex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obmevex.bean.CGroupDTO;

import java.util.ArrayList;

public class CGroupDBHelper {

	public static final String DB_NAME = "Group.db";
	private DbHelper helper;
	private SQLiteDatabase m_db;
	private Context m_context;

	/**
	 * Created on the first getInstance call and keeps the Context from that call for all later
	 * reopens.
	 */
	private static CGroupDBHelper m_groupDBHelper = null;

	private CGroupDBHelper(Context context) {
		m_context = context;
	}

	public static CGroupDBHelper getInstance(Context context) {
		if (null == m_groupDBHelper) {
			m_groupDBHelper = new CGroupDBHelper(context);
		}
		// Reopens the database every time, because operations close m_db when done.
		return m_groupDBHelper.openDataBase();
	}

	private CGroupDBHelper openDataBase() {
		helper = new DbHelper(m_context);
		m_db = helper.getWritableDatabase();
		return m_groupDBHelper;
	}

	/**
	 * Inserts a new row from groupName only and then closes the handle; groupID is not written,
	 * since _id comes from AUTOINCREMENT.
	 */
	public boolean editUserInfo(CGroupDTO userDto) {
		boolean isSuccess = false;
		isSuccess = saveUserInfo(userDto);
		m_db.close();
		return isSuccess;
	}

	private boolean saveUserInfo(CGroupDTO userDto) {
		boolean isSuccess = false;
		try {
			ContentValues values = new ContentValues();
			values.put("name", userDto.groupName);
			// insert reports failure by returning -1 rather than throwing, and that value is not
			// checked, so true means only that no exception escaped.
			m_db.insert("table_group", null, values);
			isSuccess = true;
		} catch (Exception e) {

		}
		return isSuccess;
	}

	public boolean updateRecentBrowseInfo(CGroupDTO userDto) {
		boolean isSuccess = false;
		try {
			ContentValues values = new ContentValues();
			values.put("tag", "NO");
			String[] str = new String[] { userDto.groupID, userDto.groupName };
			m_db.update("table_group", values, "_id=? and userID = ?", str);
			m_db.close();
			isSuccess = true;
		} catch (Exception e) {
			m_db.close();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Deletes every row of table_group and returns how many were removed.
	 */
	public int deleteAllRecentRecord(String id) {
		int count = -1;
		count = deleteAllInfo("table_group");
		m_db.close();
		return count;
	}

	private int deleteAllInfo(String tableName) {
		return m_db.delete(tableName, null, null);
	}

	public boolean deleteRecentDataById(String id) {
		boolean isSuccess = false;
		try {
			String[] str = new String[] { id };
			// An id with no matching row deletes nothing yet still yields true.
			m_db.delete("table_group", "_id=?", str);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		m_db.close();
		return isSuccess;
	}

	/**
	 * Any other table name yields null and leaves the handle open.
	 */
	public ArrayList<CGroupDTO> selectAllRecord(String tableName) {
		if (tableName.equals("table_group")) {
			return getAllUserInfo(tableName);
		}
		return null;
	}

	private ArrayList<CGroupDTO> getAllUserInfo(String tableName) {
		// The table name is concatenated into the SQL, but the only caller has already checked it
		// equals table_group.
		Cursor cursor = m_db.rawQuery("select * from " + tableName + ";", null);
		ArrayList<CGroupDTO> usertInfoDto = new ArrayList<CGroupDTO>();
		while (cursor.moveToNext()) {
			CGroupDTO stockRecentRecordDto = new CGroupDTO();
			stockRecentRecordDto.groupID = cursor.getString(cursor
					.getColumnIndex("_id"));
			stockRecentRecordDto.groupName = cursor.getString(cursor
					.getColumnIndex("name"));
			usertInfoDto.add(stockRecentRecordDto);
		}
		cursor.close();
		m_db.close();
		return usertInfoDto;
	}

	public void closeDataBase() {
		if (m_db != null) {
			if (m_db.isOpen()) {
				m_db.close();
			}
		}
	}

	private class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			// Version 1; raising it runs onUpgrade, which discards every stored group.
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql1;
			sql1 = "create table table_group"
					+ "(_id integer primary key AUTOINCREMENT,"
					+ "name nvarchar(50) NULL)";
			db.execSQL(sql1);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("drop table if exists table_group");
			onCreate(db);
		}
	}

}
