/*
 * Opens AboutActivity with the intent that tapping the about row of the main screen produces. It
 * checks the version label and then acts on three parts of the screen. The earliest link in the
 * agreement text must start Privacy_Web_Activity with the title "huawei". The share row must start
 * a chooser wrapping text that begins with share_text. The QQ row must show the not-installed
 * toast.
 */
package com.dalvoto.honorstudy.huawei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 24: About shows the version, its agreement links open the agreement page, and its rows share and contact. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() {
        // Prepares the shared screen-test environment with Wi-Fi connectivity before each test.
        ScreenTestSupport.startOnWifi();
    }

    @After
    public void tearDown() {
        // Undoes what setUp and the test changed, so the next test starts clean.
        ScreenTestSupport.finish();
    }

    @Test
    public void showsTheVersionAndItsLinksAndRowsAct() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class,
                ScreenTestSupport.tap(ScreenTestSupport.main(), 2, R.id.about_layout)).setup().get();
        // The label is the version string resource followed by "1.0".
        assertEquals(activity.getString(R.string.version) + "1.0",
                ((TextView) activity.findViewById(R.id.label_version)).getText().toString());

        // The first link of the agreement text is the privacy policy.
        TextView agreement = activity.findViewById(R.id.tv_xieyi);
        Spanned text = (Spanned) agreement.getText();
        // getSpans does not promise text order, so the loop keeps the span with the smallest
        // start, which is the first link in the text.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        ClickableSpan first = links[0];
        for (ClickableSpan link : links) {
            if (text.getSpanStart(link) < text.getSpanStart(first)) {
                first = link;
            }
        }
        first.onClick(agreement);
        // getNextStartedActivity removes the intent it returns, so the chooser read below is the
        // one that follows the share click.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Privacy_Web_Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("huawei", page.getStringExtra("title"));

        activity.findViewById(R.id.share_layout).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.share_text)));

        activity.findViewById(R.id.qq_layout).performClick(); // no QQ on this device
        // With QQ absent from the test device, the row only shows this toast.
        assertEquals(activity.getString(R.string.qq_not_installed), ShadowToast.getTextOfLatestToast());
    }
}
