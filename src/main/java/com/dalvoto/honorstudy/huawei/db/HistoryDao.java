/*
 * Reads and writes viewing-history rows in historyinfo on the SQLiteDatabase given to the
 * constructor, using query, executeSQL, delete, toDate and toDbTime inherited from BaseDao. Each
 * row keeps the played BookShelf serialized in msginfo: insert serializes curItem with
 * StringUtils.obtoString, and assemble rebuilds it with StringUtils.obfromString. Rows with userid
 * 0 belong to no signed-in user. GetHistoryList hands them to a user when that user asks for the
 * first page, and separate methods count, list or delete them. query_Level reads angli_edu_type,
 * not historyinfo.
 */
package com.dalvoto.honorstudy.huawei.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.HistoryInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HistoryDao extends BaseDao {
    public static final String TABLE_NAME = "historyinfo";

    public HistoryDao(SQLiteDatabase db){
        super(db, TABLE_NAME, "id");
    }
    
    @Override
    protected Object assemble(Cursor cursor) {
        HistoryInfo history = new HistoryInfo();
        assemble(history, cursor);
        return history;
    }
    
    /**
     * curItem is set to a fresh BookShelf first, so if deserializing msginfo throws, the result
     * holds an empty BookShelf rather than null.
     */
    protected void assemble(HistoryInfo history, Cursor cursor){
        history.dialogId = cursor.getInt(cursor.getColumnIndex("dialogid"));
        history.timePlay = toDate(cursor.getLong(cursor.getColumnIndex("time")));
        history.msginfo = cursor.getString(cursor.getColumnIndex("msginfo"));
        history.userId = cursor.getInt(cursor.getColumnIndex("userid"));
        history.curItem = new BookShelf();
        history.level = cursor.getString(cursor.getColumnIndex("level"));

        try {
            history.curItem = (BookShelf) StringUtils.obfromString(history.msginfo);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }
    }

    private void save(String sql, HistoryInfo history) {
        // Order must match the five placeholders of the insert SQL (dialogid, time, userid,
        // msginfo, level); Integer.valueOf(userId+"") yields the same int value, boxed.
        Object[] values = new Object[] { history.dialogId, toDbTime(history.timePlay), Integer.valueOf(history.userId+""),
                history.msginfo, history.level };
        executeSQL(sql, values);
    }

    public void insert(HistoryInfo history){
        // Old rows for this dialog are removed first so it appears once. The anonymous path calls
        // BaseDao.delete on dialogid alone. The signed-in path deletes only rows matching both
        // userid and dialogid.
        if (0 == history.userId) {//未登录状态
            delete("dialogid", history.dialogId);
        } else {//登录状态删除播放历史记录
            StringBuilder sbDel = new StringBuilder("delete from " + tableName + " where userid =" + history.userId + " and dialogid =" + history.dialogId);
            executeSQL(sbDel.toString());
        }
        try {
            // An IOException is ignored, so msginfo keeps whatever value it already held and that
            // value is saved.
            history.msginfo = StringUtils.obtoString(history.curItem);
        } catch (IOException ioe) {
        }
        String sql = "insert into " + tableName + " (dialogid, time,userid, msginfo,level) values(?,?,?,?,?)";
        save(sql + "", history);
    }

    /**
     * Moves every anonymous row (userid 0) to the given user.
     */
    private void changeHistoryToUser(int userId) {
        String sql = "update " + tableName + " set userid=" + userId +" where userid=0";
        db.execSQL(sql+"");
    }

    /***
     * 获取历史纪录
     * @param offset 第offset页
     */
    public List<Object> GetHistoryList(int userId, int offset) {
        List<Object> listHistory = new ArrayList<Object>();
        if (null != db) {
            // The reassignment happens only for a signed-in user's first page and before the
            // select, so rows watched while signed out show up in that page.
            if ((0 != userId) && (0 == offset)) {
                changeHistoryToUser(userId);
            }

            String fields = "*";
            // Pages hold 20 rows, newest time first. For example, offset 2 gives "limit 40,20",
            // which is rows 41 to 60.
            StringBuilder sb = new StringBuilder("select " + fields +" from " + tableName + " where userid="+userId+" order by time desc limit " + offset*20 + ",20");
            Cursor cur = query(sb.toString(), new String[0]);
            while (cur.moveToNext()) {
                listHistory.add(assemble(cur));
            }
            cur.close();
            return listHistory;
        }

        return listHistory;
    }

    public List<Object> getNoLoginHistoryList(){
        List<Object> listHistory = new ArrayList<Object>();
        if (null != db) {
            String fields = "*";
            StringBuilder sb = new StringBuilder("select " + fields +" from " + tableName + " where userid = 0 order by time desc ");
            Cursor cur = query(sb.toString(), new String[0]);
            while (cur.moveToNext()) {
                listHistory.add(assemble(cur));
            }
            cur.close();
            return listHistory;
        }

        return listHistory;
    }

    public int countNologin(){
        StringBuilder sb = new StringBuilder("select count(*) c from " + tableName + " where userid = 0 ");
        Cursor cur = query(sb.toString(), new String[0]);
        // count(*) always yields exactly one row, so moveToFirst succeeds even when nothing
        // matches and count is 0.
        cur.moveToFirst();
        int count = cur.getInt(0);
        cur.close();
        return count;
    }

    public void delById(int dialogId) {
        delete("dialogid", dialogId);
    }

    /*** 清空历史纪录 */
    public void deleteAll(int userId) {
        if (null != db) {
            // Clears both anonymous rows and this user's rows; with userId 0 only the anonymous
            // rows go.
            StringBuilder sb = new StringBuilder("delete from " + tableName + " where userid = 0 or userid = " + userId);
            executeSQL(sb.toString());
        }
    }

    /*** 清空历史纪录 */
    public void deleteNoLogin() {
        if (null != db) {
            StringBuilder sb = new StringBuilder("delete from " + tableName + " where userid = 0 ");
            executeSQL(sb.toString());
        }
    }

    /**判断点播是否是第一次收看*/
    public boolean isWatched(int userId, int dialogId) {
        StringBuilder sb = new StringBuilder("select count(*) c from  " + tableName
                + " where userid ="+userId+" and dialogid =" + dialogId);
        Cursor cur = query(sb.toString(), new String[0]);
        cur.moveToFirst();
        int count = cur.getInt(0);
        cur.close();
        // True when at least one row exists for this user and dialog.
        return !(count == 0);
    }

    public String query_Level(long idLevelType) {
        String strLevel = "";
        Cursor cur = query("select description  from angli_edu_type where id = ? ", new String[]{String.valueOf(idLevelType)});
        // id is the primary key, so at most one row matches; with no match the method returns "".
        while (cur.moveToNext()) {
            strLevel = cur.getString(cur.getColumnIndex("description"));
        }
        cur.close();
        return strLevel;
    }
    
}
