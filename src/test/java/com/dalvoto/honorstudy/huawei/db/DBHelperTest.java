/*
 * Tests the play history kept by DBHelper. A replayed dialog must replace its row rather than add
 * one, pages of 20 must be newest first, and a user's first page must claim the rows stored with
 * user id 0.
 */
package com.dalvoto.honorstudy.huawei.db;

import static org.junit.Assert.assertEquals;

import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.HistoryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * Base timestamp in milliseconds; each play adds whole seconds, so a later play always sorts
     * as newer.
     */
    private static final long T0 = 1700000000000L;

    /**
     * Stores one history row for the dialog, with a title of "t" plus the id so that rows can be
     * told apart.
     */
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
        // Dialogs 1 to 25 are played at T0+1s to T0+25s. Replaying 3 at T0+30s leaves 25 rows, so
        // page 0 holds 20 (3, 25, 24, …) and page 1 holds 5.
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

        // Removing dialog 25 leaves 24 rows across both pages.
        DBHelper.getInstance().deleteHistoryById(25);
        assertEquals(24, page(0, 0).size() + page(0, 1).size());
    }

    @Test
    public void firstPageWithAUserTakesOverTheGuestRows() {
        play(7, T0 + 1000L, 0);
        play(8, T0 + 2000L, 42);

        // Page 1 for user 42 finds nothing, and the guest row stays with user 0.
        assertEquals(0, page(42, 1).size()); // later pages leave guest rows alone
        assertEquals(1, page(0, 0).size());
        // Page 0 for user 42 takes over dialog 7. Newest first gives 8 then 7, and 7 now has
        // userId 42, so the guest page ends up empty.
        ArrayList<HistoryInfo> mine = page(42, 0);
        assertEquals(2, mine.size());
        assertEquals(42, mine.get(1).userId);
        assertEquals(0, page(0, 0).size());
    }
}
