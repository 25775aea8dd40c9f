/*
 * Runs UserInfoMgr.Init against StubServer and polls the main looper until its work lands. With
 * the server up, the categories and the shelf load. With it stopped, a Bus_BookShelf event with id
 * 1 reaches a subscriber registered on the default EventBus. Each wait lasts up to 400 rounds of
 * 25 ms, idling the looper between them.
 */
package com.dalvoto.honorstudy.huawei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvoto.honorstudy.huawei.bean.Bus_BookShelf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/** Job 1/6: after the agreement, UserInfoMgr.Init loads the course categories and the shelf. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoMgrTest {

    @Test
    public void initLoadsCategoriesAndShelfFromTheServer() throws Exception {
        StubServer.start();
        UserInfoMgr mgr = UserInfoMgr.getInstance();
        mgr.Init(RuntimeEnvironment.getApplication());
        // Stops as soon as loading reports done and the shelf holds at least one book, or after
        // about 10 s.
        for (int i = 0; i < 400 && !(mgr.isIs_loadingDataOk() && mgr.getAllBookShelf().size() > 0); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(mgr.isIs_loadingDataOk());
        assertEquals("Starters", mgr.getBookTypeFragmentData().get(0).getName());
        assertTrue(mgr.getAllBookShelf().size() > 0);
    }

    /** The shelf screens hear of a shelf load that can't reach the server (event 1). */
    @Test
    public void aShelfLoadWithoutTheServerIsReported() throws Exception {
        // The server is stopped so that the shelf load fails. The finally block starts it again
        // for the tests that follow.
        StubServer.stop();
        ShelfScreen screen = new ShelfScreen();
        EventBus.getDefault().register(screen);
        try {
            UserInfoMgr.getInstance().Init(RuntimeEnvironment.getApplication());
            for (int i = 0; i < 400 && !screen.events.contains(1); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(screen.events.toString(), screen.events.contains(1));
        } finally {
            EventBus.getDefault().unregister(screen);
            StubServer.start();
        }
    }

    public static class ShelfScreen {
        final List<Integer> events = new ArrayList<>();

        /**
         * EventBus of this kind finds the handler by its onEvent name prefix. The MainThread
         * suffix delivers on the main looper, which is why the wait loop idles it.
         */
        public void onEventMainThread(Bus_BookShelf b) {
            events.add(b.getId());
        }
    }
}
