/*
 * Fills and submits the feedback form, reached from the Me tab, and checks what reaches the stub
 * server's /user/advice endpoint. A valid submission closes the screen, toasts success and sends
 * one request whose content splits into four underscore-separated fields, with neither the content
 * nor the contact message holding its plain words. Empty content or an invalid contact only toasts
 * and sends nothing. The file keeps its own waitFor, which pumps the main looper between short
 * sleeps.
 */
package com.dalvoto.honorstudy.huawei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.dalvoto.honorstudy.huawei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Job 23: the feedback form posts its encrypted content to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    private Activity_FeedBack activity;

    @Before
    public void setUp() {
        ScreenTestSupport.startOnWifi();
        // No system feedback app here: the Me tab opens the app's own form.
        activity = Robolectric.buildActivity(Activity_FeedBack.class,
                ScreenTestSupport.tap(ScreenTestSupport.main(), 2, R.id.feedback_layout)).setup().get();
    }

    @After
    public void tearDown() {
        ScreenTestSupport.finish();
    }

    /**
     * Both fields are set before the click, so the submit reads the new values.
     */
    private void submit(String content, String contact) {
        ((EditText) activity.findViewById(R.id.et_googd_idea)).setText(content);
        ((EditText) activity.findViewById(R.id.et_phone_email)).setText(contact);
        activity.findViewById(R.id.btn_submit).performClick();
    }

    /**
     * Polls at most 500 times with 10 ms sleeps, about 5 seconds, and returns quietly on timeout,
     * leaving the caller's assertion to fail; idling the main looper after each sleep lets results
     * posted to it, such as the reply handling, run.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void postsTheEncryptedFeedbackAndCloses() throws Exception {
        submit("The videos are great", "user@mail.example");
        waitFor(() -> activity.isFinishing());

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.feedback_ok), ShadowToast.getTextOfLatestToast());
        List<StubServer.Req> posts = StubServer.requests("/user/advice");
        assertEquals(1, posts.size());
        assertEquals("2", posts.get(0).param("contactType"));
        // ciphertext _ content IV _ key IV _ encrypted data key, nothing in plain text
        String[] parts = posts.get(0).param("content").split("_");
        assertEquals(4, parts.length);
        // Field index 1 must be exactly 32 characters long.
        assertEquals(32, parts[1].length());
        assertTrue(!posts.get(0).param("content").contains("great"));
        assertTrue(!posts.get(0).param("contactMessage").contains("mail"));
    }

    @Test
    public void emptyTextOrABadContactIsRefusedWithTheCodesMessage() throws Exception {
        submit("", "user@mail.example");
        // Each refusal toasts during the click itself, so no wait is needed before reading it.
        assertEquals(activity.getString(R.string.please_content), ShadowToast.getTextOfLatestToast());
        submit("Fine", "not a contact");
        assertEquals(activity.getString(R.string.please_ok_line), ShadowToast.getTextOfLatestToast());
        // The pause gives any request sent in the background time to reach the server's log before
        // its count is checked as zero.
        Thread.sleep(200);
        assertEquals(0, StubServer.requests("/user/advice").size());
    }
}
