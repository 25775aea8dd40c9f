package com.dalvoto.honorstudy.huawei.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Job 14: a course category lists its books from the server; a book opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class MostFireBookShelfActivityTest {

    @Before
    public void setUp() {
        ScreenTestSupport.startOnWifi();
    }

    @Test
    public void aCategoryListsItsBooksAndABookOpensItsDetail() {
        // The extras BookType_Fragment sends for the type "Starters" (id 1).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MostFireBookShelfActivity.class);
        intent.putExtra("bookIds", "&bookTypeId=1");
        intent.putExtra("BookTypeName", "Starters");
        MostFireBookShelfActivity activity = Robolectric.buildActivity(MostFireBookShelfActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.mujiListview);
        ScreenTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1", StubServer.requests("/book/getBookByType").get(0).param("bookTypeId"));

        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Everyday English", ((BookShelf) opened.getSerializableExtra("object")).getTitle());
    }
}
