/*
 * Opens EcDialogDetailActivity_ with the intent Play_SDK builds and checks what it shows once
 * StubServer answers. For dialog 1 that is the title, cover and play button. For dialog 999, which
 * the server lacks, it is an EcExceptionEvent with a 404 code, the whoops toast and a hidden play
 * button. The tests run under a plain Application, so setUp grants the start permissions, binds
 * SyncService and initialises ImageLoader itself. Each test keeps its controller in a field, and
 * tearDown destroys it.
 */
package com.galteren.android.core.newdesign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.activity.MyECActivityMgr;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.newdesign.events.EcExceptionEvent;
import com.galteren.android.core.service.sync.SyncService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/** Job 26: a video item opens the dialog detail screen, loaded from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcDialogDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The start screen's permission gate has passed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Binding reaches the real sync service.
        SyncService sync = Robolectric.setupService(SyncService.class);
        // Robolectric does not bind services on its own. This hands the real SyncService binder to
        // any bindService call for that component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                sync.onBind(new Intent(app, SyncService.class)));
        // ImageLoader keeps one instance for the process, so init runs only if an earlier test has
        // not already done it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
    }

    private ActivityController<EcDialogDetailActivity_> controller;

    @After
    public void tearDown() {
        // Every test calls open, so controller is set by the time this runs.
        controller.pause().stop().destroy();
    }

    /** The intent of Play_SDK.startPlayerFromSelection. */
    private ActivityController<EcDialogDetailActivity_> open(long dialogId, String imageUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcDialogDetailActivity_.class);
        intent.putExtra("dialogId", dialogId);
        intent.putExtra("courseId", -1L);
        intent.putExtra("imageurl", imageUrl);
        intent.putExtra("subtitle", "Daily English");
        intent.putExtra("hwtitle", "Coffee shop");
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("playerOrigin", 909091);
        // setup runs create, start, resume and the first layout, so loading has begun when open
        // returns.
        controller = Robolectric.buildActivity(EcDialogDetailActivity_.class, intent).setup();
        return controller;
    }

    /**
     * Polls for up to 500 rounds of 10 ms, idling the main looper each time so the server's answer
     * can reach the views.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsTheDialogTitleCoverAndPlayButton() throws Exception {
        EcDialogDetailActivity_ activity = open(1, "http://img.example/cover1.jpg").get();
        TextView title = activity.findViewById(R.id.ecDialogDetailTitle);
        View play = activity.findViewById(R.id.ecVideoThumbnailPlay);
        // The play button turning visible is the signal that the dialog has loaded. The failure
        // test expects it to stay invisible.
        waitFor(() -> play.getVisibility() == View.VISIBLE);

        assertEquals("Ordering Coffee", title.getText().toString());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ecVideoThumbnailImage).getVisibility());
        // The cover URL from the imageurl extra is expected on the MyECActivityMgr singleton.
        assertEquals("http://img.example/cover1.jpg", MyECActivityMgr.getInstance().getUrl());
    }

    public static class Failures {
        /**
         * onEvent has no thread suffix, so EventBus sets this field on the thread that posts the
         * event, while the wait loop reads it.
         */
        EcExceptionEvent event;

        public void onEvent(EcExceptionEvent e) {
            event = e;
        }
    }

    @Test
    public void aDialogTheServerLacksShowsTheFailure() throws Exception {
        Failures failures = new Failures();
        EventBus.getDefault().register(failures);
        try {
            // StubServer has no data for dialog 999, so the load fails with a 404.
            EcDialogDetailActivity_ activity = open(999, "http://img.example/cover999.jpg").get();
            waitFor(() -> failures.event != null);

            assertNotNull(failures.event);
            assertEquals(EcException.Code.HTTP_404_NOT_FOUND, failures.event.getException().getCode());
            assertEquals(activity.getString(R.string.whoops_there_was_a_problem), ShadowToast.getTextOfLatestToast());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.ecVideoThumbnailPlay).getVisibility());
        } finally {
            EventBus.getDefault().unregister(failures);
        }
    }
}
