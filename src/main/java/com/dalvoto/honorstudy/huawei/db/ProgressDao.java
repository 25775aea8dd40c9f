/*
 * Keeps one watch/learn/speak progress record per dialog in progressinfo and loads all records
 * into a map keyed by dialog id. insert first deletes any row for the same dialog through
 * BaseDao.delete, then inserts the new values, so a later load sees the latest record. assemble
 * maps the columns back onto ProgressInfo fields, and GetProgressList walks every row through it.
 */
package com.dalvoto.honorstudy.huawei.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvoto.honorstudy.huawei.bean.ProgressInfo;

import java.util.HashMap;

public class ProgressDao extends BaseDao {
    public static final String TABLE_NAME = "progressinfo";

    public ProgressDao(SQLiteDatabase db){
        super(db, TABLE_NAME, "id");
    }
    
    @Override
    protected Object assemble(Cursor cursor) {
        ProgressInfo history = new ProgressInfo();
        assemble(history, cursor);
        return history;
    }
    
    protected void assemble(ProgressInfo progressInfo, Cursor cursor){
        progressInfo.dialogId = cursor.getInt(cursor.getColumnIndex("dialogid"));
        progressInfo.strProgressWatch = cursor.getString(cursor.getColumnIndex("watch"));
        progressInfo.strProgressLearn = cursor.getString(cursor.getColumnIndex("learn"));
        progressInfo.strProgressSpeak = cursor.getString(cursor.getColumnIndex("speak"));
    }

    private void save(String sql, ProgressInfo progressInfo) {
        // Order must match the four placeholders of the insert SQL: dialogid, watch, learn, speak.
        Object[] values = new Object[] { progressInfo.dialogId, progressInfo.strProgressWatch, progressInfo.strProgressLearn, progressInfo.strProgressSpeak };
        executeSQL(sql, values);
    }

    public void insert(ProgressInfo progressInfo){
        // Removing the previous row keeps one row per dialogId for rows written through this
        // method.
        delete("dialogid", progressInfo.dialogId );

        String sql = "insert into " + tableName + " (dialogid, watch, learn, speak) values(?,?,?,?)";
        save(sql + "", progressInfo);
    }

    /**
     * 获取所有的掌握度信息
     */
    public HashMap<Integer, ProgressInfo> GetProgressList() {
        HashMap<Integer, ProgressInfo> mapListen = new HashMap<Integer, ProgressInfo>();
        // A null db returns an empty map rather than failing.
        if (null != db) {
            StringBuilder sb = new StringBuilder("select * from " + tableName+ " ");//一次查询全部
            Cursor cur = query(sb.toString(), new String[0]);
            while (cur.moveToNext()) {
                ProgressInfo progressInfo = (ProgressInfo) assemble(cur);
                // A later row with the same dialogId would replace the earlier one in the map.
                mapListen.put(progressInfo.dialogId, progressInfo);
            }

            cur.close();
            return mapListen;
        }
        return mapListen;
    }

}
