/*
 * Walks a bought course from the courses tab through its BookShelf screen. The screen is built
 * while offline, so it first shows its error page; connectivity comes back and a retry click
 * reveals the list. The retry loads two units from the StubServer. Opening unit 1 requests its
 * videos with unitLevel 1 and fills two videos. Tapping the second video starts
 * EcDialogDetailActivity_ with dialogId 2.
 */
package com.dalvoto.honorstudy.huawei.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.BookUnit;
import com.galteren.android.core.newdesign.activity.EcDialogDetailActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job 18: a bought course (opened offline, then retried) shows its units; a unit opens its videos, and a video plays. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfInfoTest {

    @Before
    public void setUp() {
        ScreenTestSupport.startOnWifi();
    }

    @After
    public void tearDown() {
        ScreenTestSupport.finish();
    }

    @Test
    public void showsUnitsAndAUnitsVideoPlays() throws Exception {
        // The test account owns course 1, so the courses tab lists it as bought.
        ScreenTestSupport.theTestAccountOwns(1);
        NewMain main = ScreenTestSupport.main();
        ScreenTestSupport.signIn(main);
        // Returns the intent that tapping the course starts, which is used below to build the
        // screen.
        Intent intent = ScreenTestSupport.bookFromCoursesTab(main, 1);
        assertEquals(Activity_BookShelfInfo.class.getName(), intent.getComponent().getClassName());
        // Opened offline, it shows its error page; back online, a retry shows the list and loads the units.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi info is saved first so it can be restored after the screen has been built
        // offline.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity_BookShelfInfo activity = Robolectric.buildActivity(Activity_BookShelfInfo.class, intent).setup().get();
        // Connectivity is restored only after setup, so the screen has already taken its offline
        // path.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // The retry button rechecks the network and shows rl_view.
        activity.findViewById(R.id.ll_try_network).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_view).getVisibility());
        assertEquals(((BookShelf) intent.getSerializableExtra("object")).getTitle(),
                ((TextView) activity.getActionBar().getCustomView()).getText().toString());
        ExpandableListView units = activity.findViewById(R.id.pull_refresh_expandable_list);
        // The units arrive asynchronously; the wait ends once both groups are in the adapter.
        ScreenTestSupport.waitFor(() -> units.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("Unit 2 Colours", ((BookUnit) units.getExpandableListAdapter().getGroup(1)).getUnitDescription());

        // Opening unit 1 loads its videos.
        View group = units.getExpandableListAdapter().getGroupView(0, false, null, units);
        // Clicking group 0 triggers the unit's video request.
        units.performItemClick(group, 0, 0);
        ScreenTestSupport.waitFor(() -> StubServer.requests("/resource/book/bookunit").size() == 1);
        // The request for the group at position 0 carries unitLevel "1".
        assertEquals("1", StubServer.requests("/resource/book/bookunit").get(0).param("unitLevel"));
        BookUnit unit = (BookUnit) units.getExpandableListAdapter().getGroup(0);
        assertEquals(2, unit.getVideoList().size());

        // Building the child view at group 0, child 0 yields the row whose grid holds the unit's
        // videos.
        View child = units.getExpandableListAdapter().getChildView(0, 0, true, null, units);
        ((GridView) child.findViewById(R.id.hot_all_like_gv)).performItemClick(null, 1, 1);
        // Position 1 of the grid is the second video, which opens dialog 2.
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(EcDialogDetailActivity_.class.getName(), played.getComponent().getClassName());
        assertEquals(2L, played.getLongExtra("dialogId", 0));
    }
}
