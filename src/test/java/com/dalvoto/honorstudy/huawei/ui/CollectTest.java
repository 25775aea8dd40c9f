/*
 * Collects books 1 and 2 from their detail screens, then opens My collections from the Me tab and
 * removes both in one edit, select-all, delete pass. Both collections share one NewMain, so the
 * sign-in done for the first book is already in place for the second. The final check on the
 * /book/postCollection log relies on order: the two adds come first, so the delete is the third
 * request.
 */
package com.dalvoto.honorstudy.huawei.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** Job 16: courses are collected after a sign-in, and My collections removes several at once. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

    @Before
    public void setUp() {
        ScreenTestSupport.startOnWifi();
    }

    @After
    public void tearDown() {
        ScreenTestSupport.finish();
    }

    /** Collect signs in first when needed; once the shelf reloads, the app goes on to collect. */
    private static void collect(NewMain main, long bookId) {
        // Opens the detail screen of bookId from main and taps collect once its sell count has
        // loaded; when it returns, the collected marker is visible and the latest toast is the
        // success text.
        CourseDetailActivity detail = CourseDetailActivityTest.open(main, bookId);
        TextView sellCount = detail.findViewById(R.id.tv_sellcount);
        ScreenTestSupport.waitFor(() -> sellCount.getText().length() > 0);
        detail.findViewById(R.id.tv_user_collection).performClick();
        View collected = detail.findViewById(R.id.tv_user_collectioned);
        // The collected marker becoming visible is the sign that the collect request, with any
        // sign-in before it, has finished.
        ScreenTestSupport.waitWithClockFor(() -> collected.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, collected.getVisibility());
        assertEquals(detail.getString(R.string.success_to_add), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectsAfterSignInAndRemovesSeveralAtOnce() throws Exception {
        NewMain main = ScreenTestSupport.main();
        collect(main, 1);
        collect(main, 2);

        Intent fromMeTab = ScreenTestSupport.tap(main, 2, R.id.collect_layout);
        MyCollect_Activity mine = Robolectric.buildActivity(MyCollect_Activity.class, fromMeTab).setup().get();
        ListView list = mine.findViewById(R.id.mujiListview);
        // One row per collect call above.
        ScreenTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());

        // The same iv_del view is clicked twice: first to enter edit mode, then, after select-all,
        // to delete the selection, which asks for confirmation in a dialog.
        mine.findViewById(R.id.iv_del).performClick(); // edit
        mine.findViewById(R.id.iv_seleteall).performClick();
        mine.findViewById(R.id.iv_del).performClick(); // delete the selected
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View empty = mine.findViewById(R.id.layout_null);
        // The empty layout shows once the list has no rows left.
        ScreenTestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);

        assertEquals(0, list.getAdapter().getCount());
        List<StubServer.Req> posts = StubServer.requests("/book/postCollection");
        // Index 2 is the delete, after the two single adds; it carries action 2 and both books as
        // repeated bookId parameters, in the order 1 then 2.
        assertEquals("2", posts.get(2).param("action"));
        assertEquals(List.of("1", "2"), posts.get(2).params.get("bookId"));
    }
}
