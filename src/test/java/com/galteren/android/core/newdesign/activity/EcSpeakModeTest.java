package com.galteren.android.core.newdesign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.service.sync.SyncService;
import com.galteren.android.core.util.EcConstants.ActivityType;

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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.LessonHandlers;
import stubserver.StubServer;

/** Job 29: speak mode records a take from the microphone, the recognizer scores it, the grade shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcSpeakModeTest {

    private static final String VIDEO = "http://learning-api.example:9080/core/media/dialog_1.mp4";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
        if (StubServer.server() != null) {
            LessonHandlers.register(StubServer.server());
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        SyncService sync = Robolectric.setupService(SyncService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                sync.onBind(new Intent(app, SyncService.class)));
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putLong("userId", System.nanoTime() % 100000 + 1).commit();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(9000, 0));
    }

    private ActivityController<EcVideoPlayerActivity_> controller;

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The microphone: a tone of the given loudness, delivered in real time. */
    private static void microphone(int amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long sample;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, sample++) {
                    buffer[offset + i] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                }
                try {
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** Opens speak mode on dialog 1, plays the first line to its end and records a take. */
    private EcVideoPlayerActivity_ speakFirstLine() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcVideoPlayerActivity_.class);
        intent.putExtra("activityType", ActivityType.DIALOG_SPEAK);
        intent.putExtra("dialogId", 1L);
        intent.putExtra("dialogTitle", "Ordering Coffee");
        intent.putExtra("courseId", -1L);
        controller = Robolectric.buildActivity(EcVideoPlayerActivity_.class, intent).setup();
        EcVideoPlayerActivity_ player = controller.get();
        VideoView video = player.findViewById(R.id.ecVideoPlayerView);
        waitFor(() -> VIDEO.equals(shadowOf(video).getVideoURIString()));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(VIDEO);
        mp.prepare();
        shadowOf(video).setDuration(mp.getDuration());
        shadowOf(video).getOnPreparedListener().onPrepared(mp);
        for (int position = 0; position <= 3500; position += 250) {
            mp.seekTo(position);
            video.seekTo(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        View record = player.findViewById(R.id.ecVideoPlayerRecordButton);
        assertEquals(View.VISIBLE, record.getVisibility());

        player.findViewById(R.id.ecVideoPlayerRecordButtonImage).performClick();
        Thread.sleep(1000);
        player.findViewById(R.id.ecVideoPlayerStopRecordButtonImage).performClick();
        return player;
    }

    @Test
    public void aTakeIsScoredAndItsGradeShown() throws Exception {
        microphone(12000);
        EcVideoPlayerActivity_ player = speakFirstLine();
        TextView grade = player.findViewById(R.id.ecAccumulatedLineGrade);
        waitFor(() -> grade.getText().length() > 0);

        assertEquals("A+", grade.getText().toString());
        EcActivityProgress speak = EcProgressManager.getInstance().getDialogSpeakActivityProgress(player,
                EcContentManager.getInstance().loadDialogFromCache(player, 1));
        assertEquals(1, speak.getSpokenLines().size());
        assertEquals(101, speak.getSpokenLines().get(0).getLineId());
        assertTrue(speak.getSpokenLines().get(0).isCompleted());
    }

    @Test
    public void aSilentTakeIsRejected() throws Exception {
        microphone(0);
        EcVideoPlayerActivity_ player = speakFirstLine();
        String tooQuiet = player.getString(R.string.too_quiet);
        waitFor(() -> tooQuiet.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, player.findViewById(R.id.ecVideoPlayerRecordButton).getVisibility());
    }
}
