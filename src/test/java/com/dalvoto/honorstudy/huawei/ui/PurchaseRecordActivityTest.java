/*
 * Gives the test account one course on the server and opens the purchase record from the main
 * screen's Me tab. It then waits until the record's list holds that one course, taps it, and
 * checks that the units screen starts with the course's BookShelf. ScreenTestSupport resets the
 * server and signs the app out before and after each test.
 */
package com.dalvoto.honorstudy.huawei.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 22: the purchase record lists the signed-in user's bought courses; one opens its units. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRecordActivityTest {

    @Before
    public void setUp() {
        ScreenTestSupport.startOnWifi();
    }

    @After
    public void tearDown() {
        ScreenTestSupport.finish();
    }

    @Test
    public void listsTheBoughtCoursesOnly() throws Exception {
        ScreenTestSupport.theTestAccountOwns(1);
        // Tab index 2 is the Me tab. tap returns the intent that the purchase record button
        // starts, and the activity is built from it.
        Intent fromMeTab = ScreenTestSupport.tap(ScreenTestSupport.main(), 2, R.id.purchaserecord_layout); // signs in first
        PurchaseRecordActivity activity = Robolectric.buildActivity(PurchaseRecordActivity.class, fromMeTab).setup().get();
        ListView list = activity.findViewById(R.id.listview_history);
        // The list fills from the server off the main thread, so its count is polled before the
        // asserts.
        ScreenTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Phonics for starters", ((BookShelf) list.getAdapter().getItem(0)).getTitle());
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_BookShelfInfo.class.getName(), opened.getComponent().getClassName());
        // The units screen gets the tapped BookShelf through the "object" extra, and the bought
        // course is expected to carry status 1.
        assertEquals(1, ((BookShelf) opened.getSerializableExtra("object")).getStatus());
    }
}
