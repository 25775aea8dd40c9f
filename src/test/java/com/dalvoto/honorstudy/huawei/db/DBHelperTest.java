package com.dalvoto.honorstudy.huawei.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.HistoryInfo;
import com.dalvoto.honorstudy.huawei.bean.Json_Cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private static final long T0 = 1700000000000L;

    private static void play(int dialogId, long time, long userId) {
        BookShelf item = new BookShelf();
        item.setVideoId(dialogId);
        item.setTitle("t" + dialogId);
        DBHelper.getInstance().InsertHistory(new HistoryInfo(dialogId, new Date(time), item, "", userId, "book"));
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<HistoryInfo> page(int userId, int page) {
        return (ArrayList<HistoryInfo>) DBHelper.getInstance().getHistoryList(userId, page);
    }

    @Test
    public void historyReplacesTheDialogRowAndPagesNewestFirst() {
        for (int i = 1; i <= 25; i++) {
            play(i, T0 + 1000L * i, 0);
        }
        play(3, T0 + 1000L * 30, 0); // replayed: moves to the top, no second row

        ArrayList<HistoryInfo> first = page(0, 0);
        assertEquals(20, first.size());
        assertEquals(3, first.get(0).dialogId);
        assertEquals("t3", first.get(0).curItem.getTitle());
        assertEquals(25, first.get(1).dialogId);
        assertEquals(5, page(0, 1).size());

        DBHelper.getInstance().deleteHistoryById(25);
        assertEquals(24, page(0, 0).size() + page(0, 1).size());
    }

    @Test
    public void firstPageWithAUserTakesOverTheGuestRows() {
        play(7, T0 + 1000L, 0);
        play(8, T0 + 2000L, 42);

        assertEquals(0, page(42, 1).size()); // later pages leave guest rows alone
        assertEquals(1, page(0, 0).size());
        ArrayList<HistoryInfo> mine = page(42, 0);
        assertEquals(2, mine.size());
        assertEquals(42, mine.get(1).userId);
        assertEquals(0, page(0, 0).size());
    }

    @Test
    public void jsonCacheIsFreshOnTheDayItWasStored() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DBHelper db = DBHelper.getInstance();
        String now = sdf.format(new Date());
        db.update_json_cache("hot_ad", 0, "[1]", sdf.format(new Date(System.currentTimeMillis() - 86400000L)));
        assertFalse(StringUtils.time_equals(db.query_json_cache("hot_ad").getTime(), now));

        db.update_json_cache("hot_ad", 0, "[2]", now);
        Json_Cache row = db.query_json_cache("hot_ad");
        assertEquals("[2]", row.getJson());
        assertTrue(StringUtils.time_equals(row.getTime(), now));

        db.update_json_cache("book_uint", 5, "[5]", now);
        assertNull(db.query__bookinfo_json_cache("book_uint", 6));
        assertEquals("[5]", db.query__bookinfo_json_cache("book_uint", 5).getJson());
        db.delete_cache("book_uint", 5);
        db.delete_cache("hot_ad");
        assertNull(db.query__bookinfo_json_cache("book_uint", 5));
        assertNull(db.query_json_cache("hot_ad"));
    }
}
