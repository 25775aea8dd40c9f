/*
 * Drives the course detail screen's buy button against the stub server and checks both outcomes.
 * For book 2 one purchase request goes out, the unpaid toast appears and the shelf entry stays
 * unbought. For book 1 the free-claim request goes out, a Buy_Item event reaches a registered
 * subscriber, the detail screen finishes and the unit screen opens with two units. Every test runs
 * between ScreenTestSupport.startOnWifi and ScreenTestSupport.finish, and tapBuy must run before
 * the assertions because it sets the activity field they read.
 */
package com.dalvoto.honorstudy.huawei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.BookUnit;
import com.dalvoto.honorstudy.huawei.bean.Buy_Item;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/** Job 17: a paid course goes to the pay stand-in and stays locked; a free course is claimed and opens its units. */
@RunWith(RobolectricTestRunner.class)
public class BuyCourseTest {

    /**
     * Records the id of each Buy_Item posted on the default EventBus while it is registered; the
     * list is read only after unregistering, so nothing posted later can add to it.
     */
    public static class Bought {
        final List<Long> ids = new ArrayList<>();

        public void onEvent(Buy_Item item) {
            ids.add(item.getId());
        }
    }

    /**
     * Set by tapBuy; it stays null until a test calls it.
     */
    private CourseDetailActivity activity;

    @Before
    public void setUp() {
        ScreenTestSupport.startOnWifi();
    }

    @After
    public void tearDown() {
        ScreenTestSupport.finish();
    }

    /** Buy signs in first (sign-in stand-in, then the server's login); once the shelf reloads, the app goes on to buy. */
    private void tapBuy(long bookId) {
        activity = CourseDetailActivityTest.open(ScreenTestSupport.main(), bookId);
        TextView sellCount = activity.findViewById(R.id.tv_sellcount);
        // The sell count fills in only once the book's detail has loaded, so waiting on it makes
        // the buy tap act on a loaded book.
        ScreenTestSupport.waitFor(() -> sellCount.getText().length() > 0);
        activity.findViewById(R.id.tv_user_buy).performClick();
    }

    @Test
    public void aPaidCourseStaysLockedAfterThePayStandIn() throws Exception {
        tapBuy(2);
        String unpaid = activity.getString(R.string.pay_no_suuccess);
        // Comparing on the unpaid text means an earlier toast with other text doesn't end the wait
        // early.
        ScreenTestSupport.waitFor(() -> unpaid.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(unpaid, ShadowToast.getTextOfLatestToast());
        // Exactly one purchase request is made, and it carries bookId 2 as a string parameter.
        assertEquals(1, StubServer.requests("/book/buycource").size());
        assertEquals("2", StubServer.requests("/book/buycource").get(0).param("bookId"));
        assertEquals(0, StubServer.requests("/book/freeCource").size());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Status 1 is what the free-claim and home tab tests treat as bought, so the paid book
        // must not reach it.
        assertNotEquals(1, activity.getBookShelf().getStatus());
    }

    @Test
    public void aFreeCourseIsClaimedAndShowsItsUnits() throws Exception {
        Bought bought = new Bought();
        // Registering before the tap means the event posted during the claim can't be missed; the
        // finally block unregisters even if the wait fails, so this subscriber doesn't stay on the
        // bus into the next test.
        EventBus.getDefault().register(bought);
        try {
            tapBuy(1);
            // The detail screen finishing marks the end of the claim flow, after the event and the
            // start of the unit screen.
            ScreenTestSupport.waitFor(() -> activity.isFinishing());
        } finally {
            EventBus.getDefault().unregister(bought);
        }
        assertTrue(bought.ids.contains(1L));
        assertEquals(1, StubServer.requests("/book/freeCource").size());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_BookShelfInfo.class.getName(), opened.getComponent().getClassName());
        assertEquals(1L, ((BookShelf) opened.getSerializableExtra("object")).getId());

        // Robolectric only records the started intent, so the unit screen is built from it here to
        // check that the claimed book opens.
        Activity_BookShelfInfo info = Robolectric.buildActivity(Activity_BookShelfInfo.class, opened).setup().get();
        ExpandableListView units = info.findViewById(R.id.pull_refresh_expandable_list);
        ScreenTestSupport.waitFor(() -> units.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("Unit 1 Letters", ((BookUnit) units.getExpandableListAdapter().getGroup(0)).getUnitDescription());
    }
}
