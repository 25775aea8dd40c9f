package com.dalvoto.honorstudy.huawei.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;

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

    private static void collect(long bookId) throws Exception {
        CourseDetailActivity detail = CourseDetailActivityTest.open(ScreenTestSupport.book(bookId));
        TextView sellCount = detail.findViewById(R.id.tv_sellcount);
        ScreenTestSupport.waitFor(() -> sellCount.getText().length() > 0);
        if (BuyCourseTest.userId() == 0) {
            detail.findViewById(R.id.tv_user_collection).performClick(); // signs in first
            ScreenTestSupport.waitFor(() -> BuyCourseTest.userId() != 0);
        }
        detail.findViewById(R.id.tv_user_collection).performClick();
        View collected = detail.findViewById(R.id.tv_user_collectioned);
        ScreenTestSupport.waitFor(() -> collected.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, collected.getVisibility());
        assertEquals(detail.getString(R.string.success_to_add), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectsAfterSignInAndRemovesSeveralAtOnce() throws Exception {
        collect(1);
        collect(2);

        MyCollect_Activity mine = Robolectric.buildActivity(MyCollect_Activity.class).setup().get();
        ListView list = mine.findViewById(R.id.mujiListview);
        ScreenTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());

        mine.findViewById(R.id.iv_del).performClick(); // edit
        mine.findViewById(R.id.iv_seleteall).performClick();
        mine.findViewById(R.id.iv_del).performClick(); // delete the selected
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View empty = mine.findViewById(R.id.layout_null);
        ScreenTestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);

        assertEquals(0, list.getAdapter().getCount());
        List<StubServer.Req> posts = StubServer.requests("/book/postCollection");
        assertEquals("2", posts.get(2).param("action"));
        assertEquals(List.of("1", "2"), posts.get(2).params.get("bookId"));
    }
}
