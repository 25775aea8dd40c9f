/*
 * Checks the push path end to end. Push rows are either stored through PushContentProvider or
 * delivered by a broadcast that HW_Server handles. Each test launches NewMain and polls until the
 * tab badges, the "new" label and the launcher count match the stored rows. Launcher, registered
 * under the launcher settings authority, records each badge number the app sends. A tab counts as
 * badged while it has a custom view. Every test starts from ScreenTestSupport.startOnWifi with the
 * agreement accepted.
 */
package com.dalvoto.honorstudy.huawei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.contentObserverBase.PushContentProvider;
import com.dalvoto.honorstudy.huawei.server.HW_Server;
import com.dalvoto.honorstudy.huawei.update.BaseUpdateCallback;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Jobs 2 and 4: the push token reaches the server; push rows show tab badges, the launcher badge and "new" labels. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** The phone's launcher, where StringUtils.setRedbadge sets the icon's number. */
    public static class Launcher extends ContentProvider {
        /**
         * The list is static, so the provider instance Robolectric creates and the tests share it.
         * setUp clears it, and the tests read only its last entry, the latest badge number.
         */
        static final List<Integer> badges = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only change_badge calls are recorded. Every call returns null whatever its method.
            if ("change_badge".equals(method)) {
                badges.add(extras.getInt("badgenumber"));
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<NewMain> controller;
    private NewMain main;

    @Before
    public void setUp() {
        ScreenTestSupport.startOnWifi();
        PreferencesDB.getInstance().setAgreeTip("1");
        Launcher.badges.clear();
        // Registers Launcher under this authority so that the app's badge calls reach
        // Launcher.call.
        Robolectric.setupContentProvider(Launcher.class, "com.huawei.android.launcher.settings");
    }

    @After
    public void tearDown() {
        // controller is null when a test failed before launch, so there is nothing to tear down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void launch() {
        // Uses the package's launch intent, so NewMain starts as it would from the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(NewMain.class, launch).setup();
        main = controller.get();
    }

    private boolean badged(int tab) {
        // The app shows a tab's badge as a custom view, and a cleared badge leaves it null.
        return main.getActionBar().getTabAt(tab).getCustomView() != null;
    }

    private View find(int id) {
        return main.findViewById(id);
    }

    /**
     * Inserts one push row through the same provider URI the app reads at start. The columns match
     * the fields of the JSON push message in pushMessageShowsBadgesAndLabelUntilTapped.
     */
    private void storeRow(int category, int videoId, int bookId, String name) {
        ContentValues row = new ContentValues();
        row.put("category_id", category);
        row.put("video_id", videoId);
        row.put("bookshelf_id", bookId);
        row.put("category_name", name);
        app.getContentResolver().insert(Uri.parse(PushContentProvider.URI_INSERT), row);
    }

    /** Job 2: stored push rows badge both tabs at start; opening the pushed book deletes its row and clears its tab. */
    @Test
    public void storedRowsBadgeTheTabsUntilDeleted() {
        storeRow(0, 1, 0, "home");
        storeRow(2, 0, 1, "Starters");
        launch();
        // Both rows must be read back after launch before the tabs badge. waitFor polls for up to
        // about 15 s.
        ScreenTestSupport.waitFor(() -> badged(0) && badged(1));
        assertNotNull(main.getActionBar().getTabAt(0).getCustomView());
        assertNotNull(main.getActionBar().getTabAt(1).getCustomView());

        // The course tab's category opens its books; the pushed one carries "new" and a tap deletes its row.
        main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
        GridView types = (GridView) find(R.id.grid_book);
        ScreenTestSupport.waitFor(() -> types.getAdapter().getCount() == 2);
        // Position 0 of the grid is Starters, the category named in the stored course row.
        types.performItemClick(null, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("Starters", opened.getStringExtra("BookTypeName"));
        MostFireBookShelfActivity books = Robolectric.buildActivity(MostFireBookShelfActivity.class, opened).setup().get();
        ListView list = books.findViewById(R.id.mujiListview);
        ScreenTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(0, ((BookShelf) list.getAdapter().getItem(0)).getLabel_status());
        list.performItemClick(null, 0, 0);

        // Tapping the pushed book deletes its row and leaves only the home row. So tab 1 clears,
        // tab 0 stays badged, one row remains and the launcher's latest count is 1.
        ScreenTestSupport.waitFor(() -> !badged(1));
        assertNull(main.getActionBar().getTabAt(1).getCustomView());
        assertNotNull(main.getActionBar().getTabAt(0).getCustomView());
        assertEquals(1, StringUtils.select_Push_Data(app).size());
        assertEquals(Integer.valueOf(1), Launcher.badges.get(Launcher.badges.size() - 1));
    }

    /** Job 2: a newer version found by the check at start badges the Me tab. */
    @Test
    public void newVersionBadgesTheMeTab() {
        // Points StubServer's update data at a file that reports a newer version. The finally
        // block clears it so later tests get the default.
        System.setProperty("update.data.file", "stubs/stubserver/update/update-new.properties");
        // BaseUpdateCallback.isChinking is static and outlives a single test in this JVM, so it is
        // reset before launch.
        BaseUpdateCallback.isChinking = false;
        try {
            launch();
            ScreenTestSupport.waitFor(() -> badged(2));
            assertNotNull(main.getActionBar().getTabAt(2).getCustomView());
            // No push row exists in this test, so only the Me tab's badge is expected.
            assertNull(main.getActionBar().getTabAt(0).getCustomView());
        } finally {
            System.clearProperty("update.data.file");
        }
    }

    /** Job 4: the push service's token goes to the server with the user id. */
    @Test
    public void tokenReachesTheServer() {
        launch();
        // The token upload runs on the app's own threads after launch, so the test polls
        // StubServer until the userRecord request arrives.
        ScreenTestSupport.waitFor(() -> !StubServer.requests("/user/userRecord").isEmpty());
        StubServer.Req record = StubServer.requests("/user/userRecord").get(0);
        // The request must carry exactly the token the app stored under pushToken in the
        // pushdemo_file preferences.
        String token = app.getSharedPreferences("pushdemo_file", Context.MODE_PRIVATE).getString("pushToken", "");
        assertFalse(token.isEmpty());
        assertEquals(token, record.param("token"));
        // No one is signed in after startOnWifi, so the user id sent is "0".
        assertEquals("0", record.param("userId"));
    }

    /** Job 4: a push message becomes rows, tab badges, the launcher badge and a "new" label; a tap clears it. */
    @Test
    public void pushMessageShowsBadgesAndLabelUntilTapped() throws Exception {
        launch();
        // Waits until the home tab shows its subject, Animals, so that the label view exists
        // before the push arrives.
        ScreenTestSupport.waitFor(() -> find(R.id.hot_tv_subject_tv) != null
                && "Animals".contentEquals(((android.widget.TextView) find(R.id.hot_tv_subject_tv)).getText()));

        // The push receive action, limited to this package. Its msg extra holds the UTF-8 bytes of
        // a JSON object with two rows under "push".
        Intent push = new Intent("com.huawei.android.push.intent.RECEIVE");
        push.setPackage(app.getPackageName());
        push.putExtra("msg", ("{\"push\":[{\"category_id\":0,\"video_id\":1,\"bookshelf_id\":0,\"category_name\":\"home\"},"
                + "{\"category_id\":1,\"video_id\":0,\"bookshelf_id\":1,\"category_name\":\"Starters\"}]}").getBytes("UTF-8"));
        app.sendBroadcast(push);
        // The condition never holds, so this waits the full 1500 rounds of about 10 ms. That gives
        // the receiver time to start HW_Server before the started service is read.
        ScreenTestSupport.waitFor(() -> false);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(HW_Server.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the test creates HW_Server from the
        // recorded intent and runs its start command itself, with flags 0 and startId 1.
        Robolectric.buildService(HW_Server.class, service).create().startCommand(0, 1);

        // Once HW_Server has stored both rows, the home and course tabs badge, the home subject's
        // label shows and the launcher's latest count is 2.
        ScreenTestSupport.waitFor(() -> badged(0) && badged(1) && find(R.id.iv_subject_label).getVisibility() == View.VISIBLE);
        assertEquals(2, StringUtils.select_Push_Data(app).size());
        assertNotNull(main.getActionBar().getTabAt(0).getCustomView());
        assertNotNull(main.getActionBar().getTabAt(1).getCustomView());
        assertEquals(View.VISIBLE, find(R.id.iv_subject_label).getVisibility());
        assertEquals(Integer.valueOf(2), Launcher.badges.get(Launcher.badges.size() - 1));

        // Tapping the home subject opens Channel_Info and deletes the home row. Tab 0 and the
        // label then clear, tab 1 keeps its badge, and the launcher count falls from 2 to 1.
        find(R.id.hot_subject_ll).performClick();
        assertEquals(Channel_Info.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ScreenTestSupport.waitFor(() -> !badged(0) && find(R.id.iv_subject_label).getVisibility() == View.GONE);
        assertEquals(1, StringUtils.select_Push_Data(app).size());
        assertNull(main.getActionBar().getTabAt(0).getCustomView());
        assertNotNull(main.getActionBar().getTabAt(1).getCustomView());
        assertEquals(View.GONE, find(R.id.iv_subject_label).getVisibility());
        assertEquals(Integer.valueOf(1), Launcher.badges.get(Launcher.badges.size() - 1));
    }
}
