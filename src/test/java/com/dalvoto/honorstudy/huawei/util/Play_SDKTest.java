/*
 * Checks Play_SDK.setPlaySDK on a cellular network from a bare Activity. The first call shows a
 * confirm dialog. Its negative button starts nothing and writes no history. Its positive button
 * writes one history row, starts EcDialogDetailActivity_ with the video's extras and posts the
 * play to StubServer. A third call starts the screen without a new dialog, so the consent outlives
 * the call.
 */
package com.dalvoto.honorstudy.huawei.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.db.DBHelper;
import com.galteren.android.core.newdesign.activity.EcDialogDetailActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** Job 26: a video item on a cellular network asks for consent, then writes history, posts the play and opens the lesson. */
@RunWith(RobolectricTestRunner.class)
public class Play_SDKTest {

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network is the case in which setPlaySDK asks for consent before
        // playing.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void cellularPlayAsksFirstThenPlays() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        BookShelf video = new BookShelf();
        video.setVideoId(2);
        video.setTitle("At the Airport");
        video.setSubTitle("Travel");
        video.setPicUrl("http://img.example/2.jpg");

        // Cancel: nothing is played or written.
        Play_SDK.setPlaySDK(video, list, "专题");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(list).getNextStartedActivity());
        // Cancelling must leave the history empty, so nothing from this call is written.
        assertEquals(0, DBHelper.getInstance().getHistoryList(0, 0).size());

        // Continue: the history row, the detail screen with the video's extras, and the play post.
        Play_SDK.setPlaySDK(video, list, "专题");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(EcDialogDetailActivity_.class.getName(), detail.getComponent().getClassName());
        // dialogId carries the video id 2, and courseId is -1.
        assertEquals(2L, detail.getLongExtra("dialogId", 0));
        assertEquals(-1L, detail.getLongExtra("courseId", 0));
        assertEquals("At the Airport", detail.getStringExtra("hwtitle"));
        assertEquals(909091, detail.getIntExtra("playerOrigin", 0));
        assertEquals(1, DBHelper.getInstance().getHistoryList(0, 0).size());
        // The play post runs off the main thread, so StubServer is polled for up to 500 rounds of
        // 10 ms until the /user/action request arrives.
        for (int i = 0; i < 500 && StubServer.requests("/user/action").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2", StubServer.requests("/user/action").get(0).param("videoId"));

        // The consent is kept: the next cellular play starts at once.
        AlertDialog asked = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Play_SDK.setPlaySDK(video, list, "专题");
        // The check is identity, not equality. The latest dialog must still be the object kept
        // before this call, so no new dialog was shown and the detail screen started at once.
        assertTrue(ShadowAlertDialog.getLatestDialog() == asked);
        assertEquals(EcDialogDetailActivity_.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
