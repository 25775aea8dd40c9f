package com.dalvoto.honorstudy.huawei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.HistoryInfo;
import com.dalvoto.honorstudy.huawei.db.DBHelper;
import com.galteren.android.core.newdesign.activity.EcDialogDetailActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

/** Job 21: the study record lists the play history, replays a row and deletes rows. */
@RunWith(RobolectricTestRunner.class)
public class OfflineActivityTest {

    @Before
    public void setUp() {
        // On Wi-Fi, so a replay needs no mobile-network consent.
        ScreenTestSupport.startOnWifi();
        // Rows as Play_SDK writes them on each play, for a guest (user id 0).
        for (int id = 1; id <= 3; id++) {
            BookShelf video = new BookShelf();
            video.setVideoId(id);
            video.setTitle("Video " + id);
            DBHelper.getInstance().InsertHistory(new HistoryInfo(id, new Date(1000L * id), video, "", 0, id == 1 ? "小学/初级" : "专题"));
        }
    }

    @After
    public void tearDown() {
        ScreenTestSupport.finish();
    }

    @Test
    public void listsReplaysAndDeletesHistoryRows() {
        OfflineActivity activity = Robolectric.buildActivity(OfflineActivity.class,
                ScreenTestSupport.tap(ScreenTestSupport.main(), 2, R.id.record_layout)).setup().get();
        ListView list = activity.findViewById(R.id.mujiListview);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, ((HistoryInfo) list.getAdapter().getItem(0)).dialogId); // newest first

        // A tap replays the row's video.
        list.performItemClick(null, 1, 1);
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(EcDialogDetailActivity_.class.getName(), played.getComponent().getClassName());
        assertEquals(2L, played.getLongExtra("dialogId", 0));

        // A long press selects the row; delete asks, then removes it from the list and the table.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        activity.findViewById(R.id.iv_del).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, DBHelper.getInstance().getHistoryList(0, 0).size());
        assertTrue(activity.findViewById(R.id.layout_seleteall).getVisibility() != android.view.View.VISIBLE);
        // The row whose level has a "/" shows no label, also in a view that showed another row's.
        assertTrue(list.getChildAt(1).findViewById(R.id.tv_level_one).getVisibility() != android.view.View.VISIBLE);
    }
}
