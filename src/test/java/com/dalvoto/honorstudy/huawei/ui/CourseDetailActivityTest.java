/*
 * Opens the detail of book 2, a paid course the user hasn't bought, and checks what its loaded
 * data shows and where each tap leads. The test waits for three separate loads before reading any
 * view, then taps the free-trial group, an unbought unit, share and the related book in turn,
 * reading each started intent from the activity's shadow right after its tap. open and
 * tapFirstVideo are also used by the buy and collect tests, which go through the same detail
 * screen.
 */
package com.dalvoto.honorstudy.huawei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.CouserUnit;
import com.galteren.android.core.newdesign.activity.EcDialogDetailActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 15: the course detail shows its pictures and counts, its units with the free trial, and related books. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

    @Before
    public void setUp() {
        ScreenTestSupport.startOnWifi();
    }

    @After
    public void tearDown() {
        ScreenTestSupport.finish();
    }

    /** The detail of a book of the courses tab's first category. */
    static CourseDetailActivity open(NewMain main, long bookId) {
        return Robolectric.buildActivity(CourseDetailActivity.class, ScreenTestSupport.bookFromCoursesTab(main, bookId))
                .setup().get();
    }

    /** Taps the first video of a unit: the unit's grid is the group's only child. */
    static void tapFirstVideo(ExpandableListView units, int group) {
        View child = units.getExpandableListAdapter().getChildView(group, 0, true, null, units);
        GridView grid = child.findViewById(R.id.hot_all_like_gv);
        grid.performItemClick(null, 0, 0);
    }

    @Test
    public void showsDetailUnitsWithTheFreeTrialAndRelatedBooks() throws Exception {
        CourseDetailActivity activity = open(ScreenTestSupport.main(), 2); // paid, not bought
        TextView sellCount = activity.findViewById(R.id.tv_sellcount);
        ExpandableListView units = activity.findViewById(R.id.pull_refresh_expandable_list);
        GridView related = activity.findViewById(R.id.grid_book);
        // All three conditions are checked together because they come from separate loads that can
        // finish in any order; three groups means the free trial plus two others.
        ScreenTestSupport.waitFor(() -> sellCount.getText().length() > 0
                && units.getExpandableListAdapter().getGroupCount() == 3 && related.getAdapter().getCount() == 1);

        assertEquals("Everyday English", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("48", sellCount.getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_collectioncount)).getText().toString());
        assertEquals("/1", ((TextView) activity.findViewById(R.id.tv_totle_sum)).getText().toString());
        ExpandableListAdapter adapter = units.getExpandableListAdapter();
        // Group 0 is the free trial, labelled from a string resource and not from the server's
        // unit data.
        assertEquals(activity.getString(R.string.free_experience), ((CouserUnit) adapter.getGroup(0)).getUnitDescription());
        assertEquals("Unit 1 Family", ((CouserUnit) adapter.getGroup(1)).getUnitDescription());

        // The free trial plays; a video of a unit not bought asks to buy instead.
        tapFirstVideo(units, 0);
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(EcDialogDetailActivity_.class.getName(), played.getComponent().getClassName());
        // The free trial starts the player, with the first video's dialog id 6 as an extra.
        assertEquals(6L, played.getLongExtra("dialogId", 0));
        tapFirstVideo(units, 1);
        // A video of an unbought unit starts nothing and shows the pay prompt dialog instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.prompt_pay_ok),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        // Share goes to WeChat, which this device lacks.
        activity.findViewById(R.id.tv_share).performClick();
        // The device under Robolectric has no share app installed, so share ends in a toast.
        assertEquals(activity.getString(R.string.no_wechat_info), ShadowToast.getTextOfLatestToast());

        // A related book opens its own detail.
        related.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The related grid holds book 1, passed as a serialized BookShelf under the extra key
        // object, the same way the courses tab opens a detail.
        assertEquals(1L, ((BookShelf) opened.getSerializableExtra("object")).getId());
    }
}
