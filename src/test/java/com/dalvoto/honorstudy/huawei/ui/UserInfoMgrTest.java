package com.dalvoto.honorstudy.huawei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Job 1/6: after the agreement, UserInfoMgr.Init loads the course categories and the shelf. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoMgrTest {

    @Test
    public void initLoadsCategoriesAndShelfFromTheServer() throws Exception {
        StubServer.start();
        UserInfoMgr mgr = UserInfoMgr.getInstance();
        mgr.Init(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 400 && !(mgr.isIs_loadingDataOk() && mgr.getAllBookShelf().size() > 0); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(mgr.isIs_loadingDataOk());
        assertEquals("Starters", mgr.getBookTypeFragmentData().get(0).getName());
        assertTrue(mgr.getAllBookShelf().size() > 0);
    }
}
