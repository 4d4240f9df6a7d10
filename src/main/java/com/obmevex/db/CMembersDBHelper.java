/*
 * Stores members, their temperature readings and measurement sessions in one local SQLite file
 * with three tables. A lazily created shared instance opens a fresh writable handle on each
 * getInstance call, and most operations close that handle when done, so each operation needs its
 * own getInstance call. Members are filtered by group id. Readings point to a member, a group and
 * a session by id and come back as CTemperatureDTO lists or as one record. Sessions are recorded
 * per group and listed newest first.
 */
package com.obmevex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obmevex.bean.CMeasureDTO;
import com.obmevex.bean.CMembersDTO;
import com.obmevex.bean.CTemperatureDTO;

import java.util.ArrayList;

public class CMembersDBHelper {

	public static final String DB_NAME = "Members.db";
	private DbHelper helper;
	private SQLiteDatabase m_db;
	private Context m_context;

	/**
	 * Created lazily; keeps the Context passed on the first getInstance call.
	 */
	private static CMembersDBHelper m_membersDBHelper = null;

	private CMembersDBHelper(Context context) {
		m_context = context;
	}

	public static CMembersDBHelper getInstance(Context context) {
		if (null == m_membersDBHelper) {
			m_membersDBHelper = new CMembersDBHelper(context);
		}
		// A new writable handle each time, since operations close m_db once finished.
		return m_membersDBHelper.openDataBase();
	}

	private CMembersDBHelper openDataBase() {
		helper = new DbHelper(m_context);
		m_db = helper.getWritableDatabase();
		return m_membersDBHelper;
	}

	/**
	 * Inserts a new member row and closes the handle; membersID is not written because _id is
	 * assigned by AUTOINCREMENT.
	 */
	public boolean editUserInfo(CMembersDTO userDto) {
		boolean isSuccess = false;
		isSuccess = saveUserInfo(userDto);
		m_db.close();
		return isSuccess;
	}

	private boolean saveUserInfo(CMembersDTO userDto) {
		boolean isSuccess = false;
		try {
			ContentValues values = new ContentValues();
			values.put("name", userDto.membersName);
			values.put("value", userDto.temValue);
			values.put("sex", userDto.sex);
			// The time column is declared nvarchar, which gives it text affinity in SQLite, so the
			// long is stored as text and getLong converts it back on read.
			values.put("time", userDto.time);
			values.put("groupID", userDto.groupID);
			// The returned row id is not checked; insert signals failure with -1 rather than an
			// exception, so true means only that nothing threw.
			m_db.insert("table_members", null, values);
			isSuccess = true;
		} catch (Exception e) {

		}
		return isSuccess;
	}

	/**
	 * Overwrites value and time of the member whose _id equals membersID, leaving name, sex and
	 * group unchanged; the handle is closed only on the path that does not throw.
	 */
	public boolean updateMemberInfo(CMembersDTO userDto) {
		boolean isSuccess = false;
		try {
			ContentValues values = new ContentValues();
			values.put("value", userDto.temValue);
			values.put("time", userDto.time);

			String[] str = new String[] { userDto.membersID };
			m_db.update("table_members", values, "_id=?", str);
			m_db.close();
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Removes all members of the given group and returns the number of rows deleted; their
	 * readings in table_temprecord stay until deleteAllTemperatureByGroup is also called.
	 */
	public int deleteAllRecentRecord(String groupId) {
		int count = -1;
		count = deleteAllInfo("table_members", groupId);
		m_db.close();
		return count;
	}

	private int deleteAllInfo(String tableName, String groupId) {
		return m_db.delete(tableName, "groupID = ?",
				new String[] { groupId });
	}

	/**
	 * A missing id still returns true; the handle is closed on both paths.
	 */
	public boolean deleteRecentDataById(String id) {
		boolean isSuccess = false;
		try {
			String[] str = new String[] { id };
			m_db.delete("table_members", "_id=?", str);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		m_db.close();
		return isSuccess;
	}

	/**
	 * Returns null for any table name other than table_members, without closing the handle.
	 */
	public ArrayList<CMembersDTO> selectAllRecord(String tableName, String id) {
		if (tableName.equals("table_members")) {
			return getAllUserInfo(tableName, id);
		}
		return null;
	}

	/**
	 * The table name is concatenated into the SQL but is always table_members here, while the
	 * group id is bound as a parameter, so only that group's members return.
	 */
	private ArrayList<CMembersDTO> getAllUserInfo(String tableName, String id) {
		Cursor cursor = m_db.rawQuery("select * from " + tableName
				+ " where groupID =?;", new String[] { id });
		ArrayList<CMembersDTO> usertInfoDto = new ArrayList<CMembersDTO>();
		while (cursor.moveToNext()) {
			CMembersDTO stockRecentRecordDto = new CMembersDTO();
			stockRecentRecordDto.membersID = cursor.getString(cursor
					.getColumnIndex("_id"));
			stockRecentRecordDto.membersName = cursor.getString(cursor
					.getColumnIndex("name"));
			stockRecentRecordDto.sex = cursor.getString(cursor
					.getColumnIndex("sex"));
			// value is a REAL column, read back with getFloat into the float temValue.
			stockRecentRecordDto.temValue = cursor.getFloat(cursor
					.getColumnIndex("value"));
			stockRecentRecordDto.time = cursor.getLong(cursor
					.getColumnIndex("time"));
			stockRecentRecordDto.groupID = cursor.getString(cursor
					.getColumnIndex("groupID"));
			usertInfoDto.add(stockRecentRecordDto);
		}
		cursor.close();
		m_db.close();
		return usertInfoDto;
	}

	/**
	 * Inserts one reading linked to a member, group and session, then closes the handle.
	 */
	public boolean editTemperatureInfo(CTemperatureDTO userDto) {
		boolean isSuccess = false;
		isSuccess = saveTemperatureInfo(userDto);
		m_db.close();
		return isSuccess;
	}

	private boolean saveTemperatureInfo(CTemperatureDTO userDto) {
		boolean isSuccess = false;
		try {
			ContentValues values = new ContentValues();
			values.put("memberID", userDto.getUserID());
			values.put("groupID", userDto.getGroupID());
			values.put("value", userDto.getTemValue());
			values.put("time", userDto.getTime());
			// month, day and hour go into text columns; the month and day queries below compare
			// these stored strings exactly, so callers must pass the same string form.
			values.put("month", userDto.getMonth());
			values.put("day", userDto.getDay());
			values.put("hour", userDto.getHour());
			values.put("measureID", userDto.getMeasureID());
			m_db.insert("table_temprecord", null, values);
			isSuccess = true;
		} catch (Exception e) {

		}
		return isSuccess;
	}

	/**
	 * Rewrites value, time, month, day and hour of the reading whose _id equals
	 * getTemperatureID(); its member, group and session links stay unchanged.
	 */
	public boolean updateTemperatureInfo(CTemperatureDTO userDto) {
		boolean isSuccess = false;
		try {
			ContentValues values = new ContentValues();
			values.put("value", userDto.getTemValue());
			values.put("time", userDto.getTime());
			values.put("month", userDto.getMonth());
			values.put("day", userDto.getDay());
			values.put("hour", userDto.getHour());

			String[] str = new String[] { userDto.getTemperatureID() };
			m_db.update("table_temprecord", values, "_id=?", str);
			m_db.close();
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Deletes every reading tagged with the group id and returns the deleted row count.
	 */
	public int deleteAllTemperatureByGroup(String groupId) {
		int count = -1;
		count = deleteAllTemperatureInfoByGroup(groupId);
		m_db.close();
		return count;
	}

	private int deleteAllTemperatureInfoByGroup(String id) {
		return m_db.delete("table_temprecord", "groupID = ?",
				new String[] { id });
	}

	/**
	 * Deletes every reading of one member across all groups and sessions and returns the deleted
	 * row count.
	 */
	public int deleteAllTemperature(String memberId) {
		int count = -1;
		count = deleteAllTemperatureInfo(memberId);
		m_db.close();
		return count;
	}

	private int deleteAllTemperatureInfo(String id) {
		return m_db.delete("table_temprecord", "memberID = ?",
				new String[] { id });
	}

	/**
	 * A missing id still returns true; the handle is closed either way.
	 */
	public boolean deleteTemperatureById(String id) {
		boolean isSuccess = false;
		try {
			String[] str = new String[] { id };
			m_db.delete("table_temprecord", "_id=?", str);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		m_db.close();
		return isSuccess;
	}

	/**
	 * Any name other than table_temprecord gets null and leaves the handle open; otherwise the
	 * member's readings come back with no ORDER BY.
	 */
	public ArrayList<CTemperatureDTO> selectAllTemperatureRecord(String tableName, String id) {
		if (tableName.equals("table_temprecord")) {
			return getUserAllTemperatureRecord(id);
		}
		return null;
	}

	/**
	 * These DTOs get _id, value, time, month, day and hour only; measureID and the member and
	 * group ids stay unset, and only getMeasureAllTemperatureRecordDay also reads measureID.
	 */
	private ArrayList<CTemperatureDTO> getUserAllTemperatureRecord(String id) {
		Cursor cursor = m_db.rawQuery("select * from table_temprecord where memberID =?;", new String[] { id });
		ArrayList<CTemperatureDTO> usertInfoDto = new ArrayList<CTemperatureDTO>();
		while (cursor.moveToNext()) {
			CTemperatureDTO stockRecentRecordDto = new CTemperatureDTO();
			stockRecentRecordDto.setTemperatureID(cursor.getString(cursor.getColumnIndex("_id")));
			stockRecentRecordDto.setTemValue(cursor.getFloat(cursor.getColumnIndex("value")));
			stockRecentRecordDto.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			stockRecentRecordDto.setMonth((cursor.getString(cursor.getColumnIndex("month"))));
			stockRecentRecordDto.setDay(cursor.getString(cursor.getColumnIndex("day")));
			stockRecentRecordDto.setHour(cursor.getString(cursor.getColumnIndex("hour")));
			usertInfoDto.add(stockRecentRecordDto);
		}
		cursor.close();
		m_db.close();
		return usertInfoDto;
	}

	/**
	 * Finds the reading of one member in one group and session; if several rows match, the first
	 * the cursor returns is used, and null means none matched.
	 */
	public CTemperatureDTO getTemperatureRecord(String id, String groupId, String measureId) {
		Cursor cursor = m_db.rawQuery("select * from table_temprecord where memberID =? and groupID = ? and measureID = ?;",
				new String[] { id, groupId, measureId });
		ArrayList<CTemperatureDTO> usertInfoDto = new ArrayList<CTemperatureDTO>();
		while (cursor.moveToNext()) {
			CTemperatureDTO stockRecentRecordDto = new CTemperatureDTO();
			stockRecentRecordDto.setTemperatureID(cursor.getString(cursor.getColumnIndex("_id")));
			stockRecentRecordDto.setTemValue(cursor.getFloat(cursor.getColumnIndex("value")));
			stockRecentRecordDto.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			stockRecentRecordDto.setMonth((cursor.getString(cursor.getColumnIndex("month"))));
			stockRecentRecordDto.setDay(cursor.getString(cursor.getColumnIndex("day")));
			stockRecentRecordDto.setHour(cursor.getString(cursor.getColumnIndex("hour")));
			usertInfoDto.add(stockRecentRecordDto);
		}
		cursor.close();
		m_db.close();
		return (null != usertInfoDto && 0 != usertInfoDto.size()) ? usertInfoDto.get(0) : null;
	}

	/**
	 * Filters on the member and the exact stored month string, returning readings from every day
	 * of that month with no ORDER BY.
	 */
	public ArrayList<CTemperatureDTO> getUserAllTemperatureRecordMonth(String id, String month) {
		Cursor cursor = m_db.rawQuery("select * from table_temprecord where memberID =? and month = ?;",
				new String[] { id, month });
		ArrayList<CTemperatureDTO> usertInfoDto = new ArrayList<CTemperatureDTO>();
		while (cursor.moveToNext()) {
			CTemperatureDTO stockRecentRecordDto = new CTemperatureDTO();
			stockRecentRecordDto.setTemperatureID(cursor.getString(cursor.getColumnIndex("_id")));
			stockRecentRecordDto.setTemValue(cursor.getFloat(cursor.getColumnIndex("value")));
			stockRecentRecordDto.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			stockRecentRecordDto.setMonth((cursor.getString(cursor.getColumnIndex("month"))));
			stockRecentRecordDto.setDay(cursor.getString(cursor.getColumnIndex("day")));
			stockRecentRecordDto.setHour(cursor.getString(cursor.getColumnIndex("hour")));
			usertInfoDto.add(stockRecentRecordDto);
		}
		cursor.close();
		m_db.close();
		return usertInfoDto;
	}

	/**
	 * Filters on the member and the exact stored day string only, without looking at the month
	 * column.
	 */
	public ArrayList<CTemperatureDTO> getUserAllTemperatureRecordDay(String id, String day) {
		Cursor cursor = m_db.rawQuery("select * from table_temprecord where memberID =? and day = ?;",
				new String[] { id, day });
		ArrayList<CTemperatureDTO> usertInfoDto = new ArrayList<CTemperatureDTO>();
		while (cursor.moveToNext()) {
			CTemperatureDTO stockRecentRecordDto = new CTemperatureDTO();
			stockRecentRecordDto.setTemperatureID(cursor.getString(cursor.getColumnIndex("_id")));
			stockRecentRecordDto.setTemValue(cursor.getFloat(cursor.getColumnIndex("value")));
			stockRecentRecordDto.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			stockRecentRecordDto.setMonth((cursor.getString(cursor.getColumnIndex("month"))));
			stockRecentRecordDto.setDay(cursor.getString(cursor.getColumnIndex("day")));
			stockRecentRecordDto.setHour(cursor.getString(cursor.getColumnIndex("hour")));
			usertInfoDto.add(stockRecentRecordDto);
		}
		cursor.close();
		m_db.close();
		return usertInfoDto;
	}

	/**
	 * Same filter as getUserAllTemperatureRecordDay, but sorted by _id descending so the most
	 * recently inserted reading comes first, and each DTO also carries its measureID.
	 */
	public ArrayList<CTemperatureDTO> getMeasureAllTemperatureRecordDay(String id, String day) {
		Cursor cursor = m_db.rawQuery("select * from table_temprecord where memberID =? and day = ? order by _id desc;",
				new String[] { id, day });
		ArrayList<CTemperatureDTO> usertInfoDto = new ArrayList<CTemperatureDTO>();
		while (cursor.moveToNext()) {
			CTemperatureDTO stockRecentRecordDto = new CTemperatureDTO();
			stockRecentRecordDto.setTemperatureID(cursor.getString(cursor.getColumnIndex("_id")));
			stockRecentRecordDto.setTemValue(cursor.getFloat(cursor.getColumnIndex("value")));
			stockRecentRecordDto.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			stockRecentRecordDto.setMonth((cursor.getString(cursor.getColumnIndex("month"))));
			stockRecentRecordDto.setDay(cursor.getString(cursor.getColumnIndex("day")));
			stockRecentRecordDto.setHour(cursor.getString(cursor.getColumnIndex("hour")));
			stockRecentRecordDto.setMeasureID(cursor.getString(cursor.getColumnIndex("measureID")));
			usertInfoDto.add(stockRecentRecordDto);
		}
		cursor.close();
		m_db.close();
		return usertInfoDto;
	}
	
	/**
	 * Adds a session row for the group; its AUTOINCREMENT _id is what getLastMeasureByGroupID
	 * hands back as the measureID, since the new id is not returned here.
	 */
	public boolean saveMeasure(String groupId){
		boolean isSuccess = false;
		try {
			ContentValues values = new ContentValues();
			values.put("groupID", groupId);
			m_db.insert("table_measure", null, values);
			isSuccess = true;
		} catch (Exception e) {
		}
		m_db.close();
		return isSuccess;
	}
	
	/**
	 * Lists all sessions of the group newest first via descending _id, so element 0 is the latest;
	 * an empty list means the group has none.
	 */
	public ArrayList<CMeasureDTO> getLastMeasureByGroupID(String groupId) {
		Cursor cursor = m_db.rawQuery("select * from table_measure where groupID =? order by _id desc;",
				new String[] { groupId });
		ArrayList<CMeasureDTO> usertInfoDto = new ArrayList<CMeasureDTO>();
		while (cursor.moveToNext()) {
			CMeasureDTO stockRecentRecordDto = new CMeasureDTO();
			stockRecentRecordDto.setMeasureID(cursor.getString(cursor.getColumnIndex("_id")));
			stockRecentRecordDto.setGroupID(cursor.getString(cursor.getColumnIndex("groupID")));
			usertInfoDto.add(stockRecentRecordDto);
		}
		cursor.close();
		m_db.close();
		return usertInfoDto;
	}

	
	/**
	 * Closes m_db only when one was opened and is still open, so it may follow an operation that
	 * already closed it.
	 */
	public void closeDataBase() {
		if (m_db != null) {
			if (m_db.isOpen()) {
				m_db.close();
			}
		}
	}

	/**
	 * Creates all three tables the first time Members.db is opened, at version 1.
	 */
	private class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql1;
			// groupID refers to table_group, a table created by CGroupDBHelper in the separate
			// Group.db file, not in this database.
			sql1 = "create table table_members"
					+ "(_id integer primary key AUTOINCREMENT,"
					+ "name nvarchar(50) NULL,"
					+ "sex nvarchar(50) NULL, "
					+ "value REAL,"
					+ "time nvarchar(50)," 
					+ "groupID integer ," 
					+ "FOREIGN KEY(groupID) REFERENCES table_group(_id))";
			db.execSQL(sql1);
			
			String sql2;
			// Each reading has its own _id and refers to member, group and session through plain
			// integer columns without declared foreign keys.
			sql2 = "create table table_temprecord"
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "memberID INTEGER,"
					+ "groupID INTEGER,"
					+ "measureID INTEGER,"
					+ "value REAL,"
					+ "time INTEGER, "
					+ "month nvarchar(50), "
					+ "day nvarchar(50), " 
					+ "hour nvarchar(50));";
			db.execSQL(sql2);
			
			String sql3;
			sql3 = "create table table_measure" 
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "groupID INTEGER);";
			db.execSQL(sql3);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("drop table if exists table_members");
			db.execSQL("drop table if exists table_temprecord");
			db.execSQL("drop table if exists table_measure");
			onCreate(db);
		}
	}

}
