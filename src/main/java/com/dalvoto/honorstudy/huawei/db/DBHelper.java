package com.dalvoto.honorstudy.huawei.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvoto.honorstudy.huawei.bean.HistoryInfo;
import com.dalvoto.honorstudy.huawei.bean.Json_Cache;

import java.util.List;

/**
 * The app's database "hwstudyhistory" (the file PushContentProvider opens too): the play history
 * through HistoryDao, and the json_mycache table of server replies.
 */
public class DBHelper {
    private static DBHelper instance = null;
    private SQLiteDatabase db;
    private HistoryDao historyDao;

    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            instance = new DBHelper();
        }
        return instance;
    }

    public synchronized void Init(Context context) {
        db = new DBOpenHandler(context, "hwstudyhistory").getWritableDatabase();
        historyDao = new HistoryDao(db);
    }

    public synchronized void InsertHistory(HistoryInfo history) {
        historyDao.insert(history);
    }

    /** Page page (20 rows, newest first) of the user's history; an ArrayList of HistoryInfo. */
    @SuppressWarnings("rawtypes")
    public synchronized List getHistoryList(int userId, int page) {
        return historyDao.GetHistoryList(userId, page);
    }

    public synchronized void deleteHistoryById(int dialogId) {
        historyDao.delById(dialogId);
    }

    /** The cached row stored under id (any type), or null. */
    public synchronized Json_Cache query_json_cache(String id) {
        return queryCache("select id, type, json, time from json_mycache where id = ?", new String[] { id });
    }

    /** The cached row stored under id and type, or null. */
    public synchronized Json_Cache query__bookinfo_json_cache(String id, int type) {
        return queryCache("select id, type, json, time from json_mycache where id = ? and type = ?",
                new String[] { id, String.valueOf(type) });
    }

    /** Stores json under id and type, replacing the row that was there. */
    public synchronized void update_json_cache(String id, int type, String json, String time) {
        delete_cache(id, type);
        db.execSQL("insert into json_mycache (id, type, json, time) values (?, ?, ?, ?)",
                new Object[] { id, type, json, time });
    }

    public synchronized void delete_cache(String id) {
        db.delete("json_mycache", "id = ?", new String[] { id });
    }

    public synchronized void delete_cache(String id, int type) {
        db.delete("json_mycache", "id = ? and type = ?", new String[] { id, String.valueOf(type) });
    }

    private Json_Cache queryCache(String sql, String[] args) {
        Json_Cache cache = null;
        Cursor cur = db.rawQuery(sql, args);
        if (cur.moveToFirst()) {
            cache = new Json_Cache(cur.getString(0), cur.getInt(1), cur.getString(2), cur.getString(3));
        }
        cur.close();
        return cache;
    }
}
