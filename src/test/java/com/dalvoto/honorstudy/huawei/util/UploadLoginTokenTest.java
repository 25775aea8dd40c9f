/*
 * Seeds the push token and user id in the app's preferences, calls
 * UploadLoginToken.upLoadLoginToken_Thread, and polls StubServer until the upload shows up. The
 * two string arguments are passed as "ignored", so the posted token and user id must both come
 * from the preferences.
 */
package com.dalvoto.honorstudy.huawei.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/** Job 4: after a login the stored push token and user id are posted to the server. */
@RunWith(RobolectricTestRunner.class)
public class UploadLoginTokenTest {

    @Test
    public void postsTheStoredTokenAndUserId() throws Exception {
        StubServer.start();
        StubServer.reset();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("pushdemo_file", Context.MODE_PRIVATE).edit().putString("pushToken", "tok-1").commit();
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putLong("userId", 42L).commit();

        UploadLoginToken.upLoadLoginToken_Thread("ignored", "ignored", app);

        List<StubServer.Req> posts = StubServer.requests("/user/uploadregisterId");
        // The upload runs on its own thread, so the test polls for up to 200 rounds of 25 ms. No
        // looper idling is needed here.
        for (int i = 0; i < 200 && posts.isEmpty(); i++) {
            Thread.sleep(25);
            posts = StubServer.requests("/user/uploadregisterId");
        }
        assertEquals(1, posts.size());
        assertEquals("POST", posts.get(0).method);
        assertEquals("tok-1", posts.get(0).param("token"));
        assertEquals("42", posts.get(0).param("userId"));
    }
}
