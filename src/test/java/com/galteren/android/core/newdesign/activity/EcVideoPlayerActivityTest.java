/*
 * Opens dialog 1 on the detail screen under Robolectric and follows it into the player in watch
 * mode. startWatchMode clicks play twice, first for the help screen and then for the player, and
 * builds the player from the intent the detail screen started. The first test steps the media to
 * 9000 ms and fires completion by hand. It then checks the post-roll and the stored progress,
 * sends the Continue result back to the detail screen, and polls the stub server over HTTP until
 * watch is complete. The second test fires a load error and expects one reload event on EventBus.
 */
package com.galteren.android.core.newdesign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.VideoView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.newdesign.events.EcLoadDialogEvent;
import com.galteren.android.core.service.sync.SyncService;
import com.galteren.android.core.util.EcConstants.ActivityType;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/** Jobs 27 and 30: from the detail screen, watch mode plays to its end, stores and sends the progress. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcVideoPlayerActivityTest {

    /**
     * The player must load this exact URI; setUp registers it with ShadowMediaPlayer.
     */
    private static final String VIDEO = "http://learning-api.example:9080/core/media/dialog_1.mp4";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // RECORD_AUDIO is not granted here, because watch mode does not record.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SyncService sync = Robolectric.setupService(SyncService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                sync.onBind(new Intent(app, SyncService.class)));
        // The ImageLoader singleton outlives each test in the process, so it is set up only once.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        // A learner of their own, so the server's progress starts empty.
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putLong("userId", System.nanoTime() % 100000 + 1).commit();
        // prepare() on this source gives a 9000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(9000, 0));
    }

    @After
    public void tearDown() {
        if (playerController != null) {
            // Left null by the first test once it has destroyed the player itself.
            playerController.pause().stop().destroy();
        }
        detailController.pause().stop().destroy();
    }

    /**
     * Unlike the learn and speak tests, idle() runs only tasks that are already due and does not
     * move the clock. At most 500 tries of 10 ms gives about 5 s of real time.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private ActivityController<EcDialogDetailActivity_> detailController;
    private EcDialogDetailActivity_ detail;
    /**
     * Kept so the player's result can be delivered back to the detail screen as the answer to this
     * exact request.
     */
    private Intent playerIntent;
    private ActivityController<EcVideoPlayerActivity_> playerController;

    /** Opens dialog 1 as Play_SDK does, taps play twice (help screen first) and starts the player. */
    private EcVideoPlayerActivity_ startWatchMode() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EcDialogDetailActivity_.class);
        open.putExtra("dialogId", 1L);
        open.putExtra("courseId", -1L);
        open.putExtra("imageurl", "http://img.example/cover1.jpg");
        open.putExtra("playerOrigin", 909091);
        detailController = Robolectric.buildActivity(EcDialogDetailActivity_.class, open).setup();
        detail = detailController.get();
        View play = detail.findViewById(R.id.ecVideoThumbnailPlay);
        // The play button appears once the dialog has loaded.
        waitFor(() -> play.getVisibility() == View.VISIBLE);

        play.performClick();
        assertEquals(EcVideoHelpActivity.class.getName(),
                shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
        play.performClick();
        // Runs the tasks the second tap posted, so the player start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(EcVideoPlayerActivity_.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(ActivityType.DIALOG_WATCH, started.intent.getSerializableExtra("activityType"));

        playerIntent = started.intent;
        // Builds the player from the detail screen's own intent, so the test sees exactly the
        // extras it sent.
        playerController = Robolectric.buildActivity(EcVideoPlayerActivity_.class, playerIntent).setup();
        EcVideoPlayerActivity_ player = playerController.get();
        VideoView video = player.findViewById(R.id.ecVideoPlayerView);
        waitFor(() -> VIDEO.equals(shadowOf(video).getVideoURIString()));
        return player;
    }

    /**
     * The shadow view never prepares on its own, so this prepares a registered MediaPlayer and
     * calls the activity's listener by hand.
     */
    private static MediaPlayer prepare(VideoView video) throws Exception {
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(VIDEO);
        mp.prepare();
        ShadowVideoView sv = shadowOf(video);
        sv.setDuration(mp.getDuration());
        sv.getOnPreparedListener().onPrepared(mp);
        return mp;
    }

    @Test
    public void watchModePlaysToThePostRollAndContinueOpensLearnMode() throws Exception {
        EcVideoPlayerActivity_ player = startWatchMode();
        VideoView video = player.findViewById(R.id.ecVideoPlayerView);
        ShadowVideoView sv = shadowOf(video);
        MediaPlayer mp = prepare(video);

        // The media plays on: every 250 ms its position moves on and the player's watcher looks.
        for (int position = 0; position <= 9000; position += 250) {
            // From 0 to 9000 in 250 ms steps: 37 positions and 9250 ms of simulated time.
            mp.seekTo(position);
            video.seekTo(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // Reaching the end does not fire completion under the shadow, so it is called here.
        sv.getOnCompletionListener().onCompletion(mp);
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment postRoll = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("post_roll");
        assertNotNull(postRoll);
        // Taken before the click, since the click finishes the player.
        Dialog shown = postRoll.getDialog();
        EcActivityProgress watch = EcProgressManager.getInstance().getDialogWatchActivityProgress(player,
                EcContentManager.getInstance().loadDialogFromCache(player, 1));
        assertTrue(watch.isCompleted());
        // All three lines of the dialog are counted as watched.
        assertEquals(3, watch.getWatchedLines().size());

        // Continue (the post-roll's "go on studying" button) asks the detail screen for learn mode.
        shown.findViewById(R.id.btnTryAgain).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
        // The player finishes with result code 1008, and its intent asks for learn mode.
        assertEquals(1008, shadowOf(player).getResultCode());
        Intent result = shadowOf(player).getResultIntent();
        assertEquals(ActivityType.DIALOG_LEARN, result.getSerializableExtra("activityType"));
        // Delivers the result to the detail screen's onActivityResult, as the system would.
        shadowOf(detail).receiveResult(playerIntent, 1008, result);
        ShadowActivity.IntentForResult learn = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ActivityType.DIALOG_LEARN, learn.intent.getSerializableExtra("activityType"));

        // Leaving the player sends the queued events; the server's progress then has watch completed.
        playerController.pause().stop().destroy();
        // Cleared so tearDown does not destroy the player a second time.
        playerController = null;
        String account = String.valueOf(player.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getLong("userId", 0));
        // Events are sent after the player is destroyed and on another thread, so the server is
        // polled until watch status is 2.
        waitFor(() -> serverWatchStatus(account) == 2);
    }

    /**
     * Returns -1 for a non-200 answer, a missing watchActivityProgress or any exception, so
     * waitFor keeps polling rather than failing early.
     */
    private static int serverWatchStatus(String account) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://learning-api.example:9080/core/rest/progress/1?accountId=" + account).openConnection();
            if (c.getResponseCode() != 200) {
                return -1;
            }
            try (InputStream in = c.getInputStream()) {
                JsonObject p = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                return p.has("watchActivityProgress") ? p.getAsJsonObject("watchActivityProgress").get("progressStatus").getAsInt() : -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * EventBus finds onEvent by reflection, so the class and the method are public.
     */
    public static class Loads {
        int count;

        public void onEvent(EcLoadDialogEvent e) {
            count++;
        }
    }

    @Test
    public void aVideoThatFailsToLoadIsRetried() throws Exception {
        EcVideoPlayerActivity_ player = startWatchMode();
        VideoView video = player.findViewById(R.id.ecVideoPlayerView);
        Loads loads = new Loads();
        // Unregistered in finally so the default bus holds no subscriber from this test
        // afterwards.
        EventBus.getDefault().register(loads);
        try {
            // Fires the activity's error listener with an I/O error, as if loading the video had
            // failed.
            shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment error = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("video_loading_error_tag");
            assertNotNull(error);

            error.getDialog().findViewById(R.id.btn_try).performClick();
            // Waits for exactly one load event and for the loading screen to clear.
            waitFor(() -> loads.count == 1 && player.findViewById(R.id.ecVideoPlayerLoadingContainer).getVisibility() != View.VISIBLE);
            // The retry loads the same video again.
            assertEquals(VIDEO, shadowOf(video).getVideoURIString());
        } finally {
            EventBus.getDefault().unregister(loads);
        }
    }
}
