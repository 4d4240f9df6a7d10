/*
 * Keeps one SQLite table of named rows, each with a real temValue and a text tag, and fills it
 * with 111 seed rows when the database file is first created. Callers get the one shared static
 * instance through getInstance, which opens a writable connection again on every call, and then
 * run one operation on it. The insert and delete paths always close that connection before
 * returning, and the tag query closes it when it runs, so each later operation needs a fresh
 * getInstance call first. The inner SQLiteOpenHelper subclass owns the schema: first creation
 * builds and seeds the table, and an upgrade drops it and builds it again.
 */
package com.obmevex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obmevex.bean.CMilkDTO;

import java.util.ArrayList;

/**
 * Milk temporary database operation class
 *
 */

public class CMilkDBHelper {
    
    /**
     * File name given to SQLiteOpenHelper; if it changes, the next open creates a new, freshly
     * seeded database and the rows in the old file are no longer read.
     */
    public static final String DB_NAME = "Milk.db";
    
    private Context          m_context           = null;                     // Context
    /**
     * Created lazily on the first getInstance call and kept for the process, so it holds the
     * Context from that first call and ignores contexts passed later.
     */
    private static CMilkDBHelper m_milkDBHelper      = null;                     // DBHelper
    /**
     * Replaced on each getInstance call and closed again by most public operations, so a method
     * here can only use it directly after getInstance.
     */
    private SQLiteDatabase   m_db                = null;                     // database operation
    /**
     * A new helper is built in openDataBase each time, rather than once per instance.
     */
    private DbHelper         helper;
    
    private CMilkDBHelper(Context context) {
        m_context = context;
    }
    
    /**
     * Returns the shared instance with a newly opened connection, so chained use works:
     * getInstance(ctx).editUserInfo(dto) closes the connection, and a later
     * getInstance(ctx).selectAllRecord("table_milk", "1") opens it again before querying.
     */
    public static CMilkDBHelper getInstance(Context context) {
        if (null == m_milkDBHelper) {
            m_milkDBHelper = new CMilkDBHelper(context);
        }
        
        return m_milkDBHelper.openDataBase();
    }
    
    /**
     * getWritableDatabase runs onCreate on the first open of a missing file, so the table and its
     * seed rows exist before any query. It returns the static instance, which is the same object
     * as this when reached through getInstance.
     */
    private CMilkDBHelper openDataBase() {
        helper = new DbHelper(m_context);
        m_db = helper.getWritableDatabase();
        return m_milkDBHelper;
    }
    
    /**
     * Inserts one row and then closes the connection; true only when SQLite reports a new row id.
     */
    public boolean editUserInfo(CMilkDTO user) {
        boolean bResult = false;
        bResult = saveUserInfo(user);
        this.m_db.close();
        return bResult;
    }
    
    /**
     * Save record to database
     */
    private boolean saveUserInfo(CMilkDTO user) {
        boolean bResult = false;
        
        try {
            ContentValues cv = new ContentValues();
            // The DTO's milkID is not written; AUTOINCREMENT gives _id a value above any id the
            // table has ever used, even after every row has been deleted.
            cv.put("milkName", user.milkName);
            cv.put("temValue", user.temValue);
            cv.put("tag", user.tag);
            // insert returns -1 when SQLite rejects the row, for example a null milkName against
            // the NOT NULL column; any exception is caught as well, so both cases leave bResult
            // false.
            bResult = m_db.insert("table_milk", null, cv) != -1;
        } catch (Exception e) {
        }
        
        return bResult;
    }
    
    /**
     * Delete all records from the temporary database
     */
    public int deleteAllRecentRecord() {
        int result = 0;
        // Only the rows are cleared and the table stays. Because of AUTOINCREMENT, later inserts
        // don't reuse ids 1 to 111 taken by the seed rows.
        result = deleteAllInfo("table_milk");
        this.m_db.close();
        return result;
    }
    
    /**
     * Delete all records from the given table
     *
     * @param tableName Table name
     */
    private int deleteAllInfo(String tableName) {
        // With a null where clause and null arguments, SQLite removes every row of the named
        // table.
        return this.m_db.delete(tableName, null, null);
    }
    
    /**
     * Delete records from the temporary database by Id
     */
    public boolean deleteRecentDataById(String id) {
        boolean result = false;
        try {
            
            // id is bound to the placeholder as text; the integer affinity of _id turns "5" into
            // 5, so it matches the row whose _id is 5.
            m_db.delete("table_milk", "_id=?", new String[]{id});
            // Set once delete returns without throwing, whether or not a row had that id.
            result = true;
            
        } catch (Exception ex) {
            result = false;
            ex.printStackTrace();
        }
        // Reached on both the success and the exception path, so the connection is closed either
        // way.
        this.m_db.close();
        return result;
    }
    
    /**
     * Query all records from the temporary database
     *
     * @param tableName Table name
     * @param tag Record category
     */
    public ArrayList<CMilkDTO> selectAllRecord(String tableName, String tag) {
        
        // Stays null for any table name other than "table_milk", and in that case the connection
        // is left open; a null tableName throws NullPointerException from equals.
        ArrayList<CMilkDTO> info = null;
        
        if (tableName.equals("table_milk")) {
            info = getAllUserInfo(tableName, tag);
        }
        
        return info;
    }
    
    /**
     * Query all records with the given tag from the temporary database
     */
    private ArrayList<CMilkDTO> getAllUserInfo(String tableName, String tag) {
        // The table name is fixed in the SQL. The tag column is declared nvarchar, so it has text
        // affinity and the seed's integer tags are stored as text; binding "1" therefore matches
        // the 21 rows seeded with tag 1.
        Cursor cursor = this.m_db.rawQuery("select * from table_milk where tag = ?;", new String[]{tag});
        ArrayList<CMilkDTO> recentRecordList = new ArrayList<CMilkDTO>();
        
        // The cursor starts before the first row, so the loop visits each match once; a tag with
        // no rows gives an empty list, not null.
        while (cursor.moveToNext()) {
            CMilkDTO recentRecord = new CMilkDTO();
            recentRecord.milkID = cursor.getString(cursor.getColumnIndex("_id"));
            recentRecord.milkName = cursor.getString(cursor.getColumnIndex("milkName"));
            // Read back as float, so a seeded whole number such as 40 comes back as 40.0f.
            recentRecord.temValue = cursor.getFloat(cursor.getColumnIndex("temValue"));
            recentRecord.tag = cursor.getString(cursor.getColumnIndex("tag"));
            recentRecordList.add(recentRecord);
        }
        
        cursor.close();
        // Closing here ends the shared connection, so the caller must use getInstance again before
        // the next operation.
        m_db.close();
        
        return recentRecordList;
    }
    
    /**
     * Does nothing when no connection was opened or it is already closed, so it can follow any
     * other method here.
     */
    public void closeDataBase() {
        if (null != m_db) {
            if (m_db.isOpen())
                m_db.close();
        }
    }
    
    /**
     * Non-static inner class; it passes DB_NAME and schema version 1 to the framework, which
     * decides between onCreate and onUpgrade on open.
     */
    private class DbHelper extends SQLiteOpenHelper {
        
        public DbHelper(Context context) {
            // Version 1; raising it makes the next getWritableDatabase call onUpgrade, which
            // removes every stored row.
            super(context, DB_NAME, null, 1);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql;
            // _id is filled automatically, milkName is required, and tag may be null; every column
            // but _id has no default value.
            sql = "create table table_milk" + "(" + "_id integer primary key AUTOINCREMENT," + "milkName nvarchar(50) NOT NULL, "
                + "temValue real, " + "tag nvarchar(50) NULL" + ");";
            // The framework calls this once, inside its own transaction, when the file doesn't
            // exist yet, so the table and all 111 seed rows appear together.
            db.execSQL(sql);
            // Seed rows get ids in insertion order, starting at 1. This first group has 21 rows
            // with tag 1.
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('美赞成安婴儿A+(2-5段)', 40, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('雅培金装小安素900克', 37, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('贝因美金装爱新生儿配方', 50, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('澳优能力多婴儿奶粉', 55, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('惠氏金装爱儿乐奶粉', 70, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('明治珍爱儿奶粉', 70, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('雀巢能恩金盾一阶段', 50, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('亨氏超近康儿高', 45, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('多美滋锦缎金盾贝护', 40, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('百立乐金装', 50, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Karicare羊奶粉', 50, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Karicare牛奶粉', 70, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('新西兰爱他美', 70, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('港版雅培心美力奶粉', 40, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('日本固力果婴儿奶粉', 70, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('日本森永婴儿奶粉', 70, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('港版牛栏婴儿奶粉', 50, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('荷兰牛栏婴儿奶粉', 37, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('港版美素佳儿奶粉', 50, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('荷兰本土美素奶粉', 50, 1);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('德国喜宝有机奶粉', 40, 1);");
            // 23 rows with tag 2, so the query for "2" returns the largest group.
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('西湖龙井（绿茶）', 80, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('洞庭碧螺春（绿茶）', 80, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('信阳毛尖（绿茶）', 80, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('峨眉竹叶青（绿茶）', 80, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('云海白毫（绿茶）', 80, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('工夫红茶（红茶）', 80, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('祁门工夫（红茶）', 80, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('宁红工夫（红茶）', 80, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('宜红工夫（红茶）', 80, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('小种红茶（红茶）', 80, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('红碎茶（红茶）', 80, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('普洱茶（黑茶）', 100, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('老青茶（黑茶）', 100, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('湖南黑茶（黑茶）', 100, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('铁观音（乌龙茶）', 100, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('白毛猴（乌龙茶）', 100, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('武夷岩茶（乌龙茶）', 100, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('银针白毫（白茶）', 85, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('白牡丹（白茶）', 85, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('寿眉（白茶）', 85, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('君山银针（黄茶）', 85, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('蒙顶黄芽（黄茶）', 85, 2);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('霍山黄芽（黄茶）', 85, 2);");
            // 15 rows with tag 3.
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('麝香猫咖啡', 96, 3);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('琥爵咖啡', 88, 3);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('蓝山咖啡', 94, 3);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('拿铁咖啡', 70, 3);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('白咖啡', 88, 3);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('黑咖啡', 88, 3);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('马琪雅朵', 88, 3);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('冰咖啡', 4, 3);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('绿茶咖啡', 88, 3);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('黑玫瑰咖啡', 88, 3);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('鸳鸯咖啡', 88, 3);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('土耳其咖啡', 88, 3);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('牛奶咖啡', 88, 3);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('卡布奇诺咖啡', 70, 3);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('速溶咖啡', 83, 3);");
            // 21 rows with tag 4.
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('meadjohnson Enfamil', 40, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Abbott PediaSure', 37, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Beingmate Newborn Formula', 50, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Allnutria', 55, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Wyeth SMA GOLD', 70, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('meiji', 70, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('NAN', 50, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Heinz Supergold Nurturance', 45, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Dumex precinutri', 40, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Natrapure INFANT FORMULA', 50, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Karicare GOAT COMPLETE CARE', 50, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Karicare Gold+', 70, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Karicare Aptamil Gold+', 70, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Abbott Similac', 40, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('ICREO', 70, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('morinaga', 70, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('COW＆GATE HK', 50, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Nutrilon Standaard', 37, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Friso Gold HK', 50, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Friso hero baby', 50, 4);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('HIPP BIO', 40, 4);");
            // 16 rows with tag 5.
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Early Spring Dragon Well Tea', 80, 5);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Green Landscape', 80, 5);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Spring Snow', 80, 5);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Sovereign of The Five Mountains Tea', 80, 5);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Taishan Daughter Tea', 80, 5);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Iron Mercy Goddness', 100, 5);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Pear Mountain Tea', 100, 5);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Chrysanthemum\u00a0Tea', 100, 5);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Orchid Tea', 100, 5);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Golden sprout', 100, 5);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Ali High Mountain Tea', 100, 5);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('oolong tea', 100, 5);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Puer', 100, 5);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('High Mountain Superfine Cake', 100, 5);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Tea King Bowl Puer', 100, 5);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Healthy Bowl Puer', 100, 5);");
            // Last group: 15 rows with tag 6, ending at _id 111.
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Kopi Luwak Coffee', 96, 6);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Cubita Coffee', 88, 6);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Blue Mountain Coffee', 94, 6);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('latte Coffee', 70, 6);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('White Coffee', 88, 6);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Black Coffee', 88, 6);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Macciato Coffee', 88, 6);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Iced Coffee', 4, 6);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Green Tea Coffee', 88, 6);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Black rose Coffee', 88, 6);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('mandarin duck Coffee', 88, 6);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Turk Kahvesi', 88, 6);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Milk Coffee', 88, 6);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Cappuccino', 70, 6);");
            db.execSQL("insert into table_milk(milkName, temValue, tag) values('Instant Coffee', 83, 6);");
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops the table together with any rows added through editUserInfo; onCreate then
            // restores only the 111 seed rows.
            db.execSQL("drop table if exists " + "table_milk");
            onCreate(db);
        }
    }
}
