/*
 * Checks that the category screen reached from the courses tab fills its list from the server and
 * opens a book's detail. setUp puts the shared screen support on Wi-Fi before the test, and
 * tearDown finishes its screens afterwards so nothing carries into the next class. The test checks
 * the adapter count and the first recorded request's type id, then clicks a row and reads the
 * started intent.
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
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job 14: a category of the courses tab lists its books from the server; a book opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class MostFireBookShelfActivityTest {

    @Before
    public void setUp() {
        ScreenTestSupport.startOnWifi();
    }

    @After
    public void tearDown() {
        ScreenTestSupport.finish();
    }

    @Test
    public void aCategoryListsItsBooksAndABookOpensItsDetail() {
        MostFireBookShelfActivity activity = ScreenTestSupport.startersFromCoursesTab(ScreenTestSupport.main());
        ListView list = activity.findViewById(R.id.mujiListview);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1", StubServer.requests("/book/getBookByType").get(0).param("bookTypeId"));

        // Position 1 with id 1 is the second row, so the detail intent must carry that row's
        // BookShelf as a Serializable under "object".
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Everyday English", ((BookShelf) opened.getSerializableExtra("object")).getTitle());
    }
}
