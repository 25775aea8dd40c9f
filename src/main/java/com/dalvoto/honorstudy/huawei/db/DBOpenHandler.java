/*
 * Creates and upgrades the app's local SQLite database at schema version 11; the database name is
 * the hash passed to the constructor. On first creation onCreate builds six tables (historyinfo,
 * progressinfo, angli_edu_type, unbound, json_mycache, push_data). It also seeds angli_edu_type
 * with 23 fixed rows through a Runnable handed to ThreadPoolManager. onUpgrade adds the tables a
 * stored older version lacks, and every CREATE uses IF NOT EXISTS, so a step that meets an
 * existing table does nothing.
 */
package com.dalvoto.honorstudy.huawei.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvoto.honorstudy.huawei.util.ThreadPoolManager;

public class DBOpenHandler extends SQLiteOpenHelper {
    private static final int DB_MIN_VERSION     = 2;
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade with
     * the stored value as oldVersion, so raising it needs a matching branch in onUpgrade.
     */
    private static final int DB_VERSION         = 11;
    public static final String TABLE_NAME_HISTORYINFO    = "historyinfo";
    /**
     * Holds the database name given to the constructor; getName returns it unchanged.
     */
    private String name = null;
    public DBOpenHandler(Context context, String dbHash) {
        super(context, dbHash, null, DB_VERSION);
        name = dbHash;
    }

    private String addTmpField(String tableCreat) {
        return addTmpField(tableCreat, 10);
    }

    /**
     * Appends columns field1 to field(count-1), each typed NUMERIC, with commas only between them,
     * then closes the statement with ")". For example, count 3 turns "CREATE TABLE t(id INTEGER,"
     * into "CREATE TABLE t(id INTEGER,field1 NUMERIC,field2 NUMERIC)". A count of 1 or less
     * appends only ")". The input must already end where a column list can continue.
     */
    private String addTmpField(String tableCreat, int count){
        for (int i = 1; i < count; i++) {
            String fieldCreat ="field"+i+" NUMERIC";
            if(i < count - 1)
                fieldCreat += ",";
            tableCreat += fieldCreat;
        }
        tableCreat += ")";
        return tableCreat;
    }

    public String getName(){
        return name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // msginfo holds the BookShelf that HistoryDao serializes to a string, and time holds the
        // value HistoryDao writes through toDbTime.
        String str = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_HISTORYINFO + "(id INTEGER primary key autoincrement, dialogid INTEGER, time VARCHAR(50), userid INTEGER, msginfo VARCHAR(500), level VARCHAR(500))";
        db.execSQL(str);//创建table
        String progressinfo = "CREATE TABLE IF NOT EXISTS progressinfo(id INTEGER primary key autoincrement, dialogid INTEGER, watch VARCHAR(20), learn VARCHAR(20), speak  VARCHAR(20))";
        db.execSQL(progressinfo);
        // Column order matters: the seed rows below use positional VALUES with no column list, so
        // adding or reordering columns here breaks them.
        String angli_edu_type = "CREATE TABLE IF NOT EXISTS angli_edu_type (id INTEGER primary key autoincrement,client_id varchar(255) ,created_by varchar(20) DEFAULT 'ADMIN',created_date timestamp ,lock_version bigint(14) DEFAULT '0',updated_by varchar(255) ,updated_date timestamp ,description varchar(255) ,parent_id bigint(20) ,type_name varchar(255) ) ";
        db.execSQL(angli_edu_type);
        String unboundinfo = "CREATE TABLE IF NOT EXISTS unbound(id INTEGER primary key autoincrement,lookUrl varchar(200),unlookUrl varchar(200),title varchar(200),status INTEGER)";
        db.execSQL(unboundinfo);
        // Runs after angli_edu_type is created above, since the seed rows need that table to
        // exist.
        insert_angli_edu_type_sql(db);
        //创建一张缓存表
        String sql_cache = "CREATE TABLE IF NOT EXISTS json_mycache(id TEXT,type INTEGER,json TEXT,time TEXT)";
        // json_mycache has no primary key or unique constraint, so the table itself allows several
        // rows with the same id.
        db.execSQL(sql_cache);
        String sql_push = "CREATE TABLE IF NOT EXISTS push_data(id INTEGER primary key autoincrement,category_id INTEGER,video_id INTEGER,bookshelf_id INTEGER,category_name text)";
        db.execSQL(sql_push);

    }

    /**
     * Inserts the fixed education-type rows by queuing a Runnable on ThreadPoolManager, not by
     * running the inserts inline in onCreate.
     */
    private void insert_angli_edu_type_sql(final SQLiteDatabase db){
        Runnable mTask = new Runnable() {
            @Override
            public void run() {
                // All 23 inserts share one transaction: an exception skips
                // setTransactionSuccessful, so endTransaction rolls back every row of the batch.
                db.beginTransaction();
                try {
                    // Values follow the table's column order: id, client_id, created_by,
                    // created_date, lock_version, updated_by, updated_date, description,
                    // parent_id, type_name. parent_id forms a tree with 0 at the top level; for
                    // example row 6 has parent 2 and row 16 has parent 15. The ids are explicit,
                    // so a second run fails on the primary key and the whole batch rolls back.
                    db.execSQL("INSERT INTO angli_edu_type VALUES(1, NULL, 'ADMIN', NULL, 0, NULL, NULL, '精品', 0, '精品')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(2, NULL, 'ADMIN', NULL, 0, NULL, NULL, '幼儿', 1, '幼儿')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(3, NULL, 'ADMIN', NULL, 0, NULL, NULL, '学前', 1, '学前')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(4, NULL, 'ADMIN', NULL, 0, NULL, NULL, '小学', 1, '小学')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(5, NULL, 'ADMIN', NULL, 0, NULL, NULL, '初中', 1, '初中')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(6, NULL, 'ADMIN', NULL, 0, NULL, NULL, '幼儿/初级', 2, '初级')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(7, NULL, 'ADMIN', NULL, 0, NULL, NULL, '幼儿/中级', 2, '中级')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(8, NULL, 'ADMIN', NULL, 0, NULL, NULL, '幼儿/高级', 2, '高级')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(9, NULL, 'ADMIN', NULL, 0, NULL, NULL, '学前/初级', 3, '初级')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(10, NULL, 'ADMIN', NULL, 0, NULL, NULL, '学前/中级', 3, '中级')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(11, NULL, 'ADMIN', NULL, 0, NULL, NULL, '学前/高级', 3, '高级')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(12, NULL, 'ADMIN', NULL, 0, NULL, NULL, '初中/初级', 5, '初级')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(13, NULL, 'ADMIN', NULL, 0, NULL, NULL, '初中/中级', 5, '中级')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(14, NULL, 'ADMIN', NULL, 0, NULL, NULL, '初中/高级', 5, '高级')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(15, NULL, 'ADMIN', NULL, 0, NULL, NULL, '频道', 0, '频道')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(16, NULL, 'ADMIN', NULL, 0, NULL, NULL, 'NGL', 15, 'NGL')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(17, NULL, 'ADMIN', NULL, 0, NULL, NULL, 'VOA', 15, 'VOA')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(18, NULL, 'ADMIN', NULL, 0, NULL, NULL, '热门', 0, '热门')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(19, NULL, 'ADMIN', NULL, 0, NULL, NULL, 'TED', 15, 'TED')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(20, NULL, 'ADMIN', NULL, 0, NULL, NULL, '我眼看英语', 15, '我眼看英语')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(21, NULL, 'ADMIN', NULL, 0, NULL, NULL, '小学/初级', 4, '初级')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(22, NULL, 'ADMIN', NULL, 0, NULL, NULL, '小学/中级', 4, '中级')");
                    db.execSQL("INSERT INTO angli_edu_type VALUES(23, NULL, 'ADMIN', NULL, 0, NULL, NULL, '小学/高级', 4, '高级')");
                    db.setTransactionSuccessful();
                } catch (Exception e){
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        };

        ThreadPoolManager.getInstance().addTask(mTask);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A file stored at version 1 gets progressinfo here; later stored versions skip this
        // branch.
        if(oldVersion == 1) {
            String sql_progress = "CREATE TABLE IF NOT EXISTS progressinfo(id INTEGER primary key autoincrement, dialogid INTEGER, watch VARCHAR(20), learn VARCHAR(20), speak  VARCHAR(20))";
            db.execSQL(sql_progress);
        }
		// Every stored version below 11 gets push_data. For example, oldVersion 1 runs both
		// branches and oldVersion 5 runs only this one.
		if(oldVersion < 11) {

            db.beginTransaction();
            String sql_push = "CREATE TABLE IF NOT EXISTS push_data(id INTEGER primary key autoincrement,category_id INTEGER,video_id INTEGER,bookshelf_id INTEGER,category_name text)";
            try {
                db.execSQL(sql_push);

                db.setTransactionSuccessful();
            } catch (Exception e){
            } finally {
                // An exception leaves the transaction unmarked, so this rolls back the CREATE and
                // onUpgrade still returns normally.
                db.endTransaction();
            }
        }
    }
}
