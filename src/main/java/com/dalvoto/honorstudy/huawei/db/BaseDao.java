package com.dalvoto.honorstudy.huawei.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

/**
 * Base of the table access classes: holds the open database and the table name, and runs SQL on
 * them. Times are stored as milliseconds, so they sort and read back as numbers.
 */
public abstract class BaseDao {
    protected SQLiteDatabase db;
    protected String tableName;
    protected String idColumn;

    public BaseDao(SQLiteDatabase db, String tableName, String idColumn) {
        this.db = db;
        this.tableName = tableName;
        this.idColumn = idColumn;
    }

    protected abstract Object assemble(Cursor cursor);

    public void executeSQL(String sql, Object[] args) {
        db.execSQL(sql, args);
    }

    public void executeSQL(String sql) {
        db.execSQL(sql);
    }

    public void delete(String column, int value) {
        db.execSQL("delete from " + tableName + " where " + column + " = ?", new Object[] { value });
    }

    public Cursor query(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    protected Date toDate(long time) {
        return new Date(time);
    }

    protected Object toDbTime(Date date) {
        return date == null ? null : date.getTime();
    }
}
