/*
 * Drives the video player on dialog 1 in learn and speak modes under Robolectric, against a
 * StubServer started once for the class. setUp grants permissions, binds SyncService by hand,
 * picks a fresh userId and registers the video with ShadowMediaPlayer. playFirstLine builds the
 * activity, fires its prepared listener by hand and steps playback through playTo, which shares
 * the mp and controller fields. Learn mode checks the stored progress and the queued events; speak
 * mode feeds a synthetic tone through ShadowAudioRecord and waits for a grade or a toast.
 */
package com.galteren.android.core.newdesign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.EcDbHelper;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.service.sync.SyncService;
import com.galteren.android.core.util.EcConstants;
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

import stubserver.StubServer;

/**
 * Jobs 28 and 29: learn mode takes typed answers and stores them; speak mode records a take from
 * the microphone, the recognizer scores it and the grade shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcLearnAndSpeakModeTest {

    /**
     * The player must load this exact URI: setUp registers it with ShadowMediaPlayer and the waits
     * compare against it.
     */
    private static final String VIDEO = "http://learning-api.example:9080/core/media/dialog_1.mp4";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // RECORD_AUDIO is granted here so speak mode can open the microphone; the watch-mode test
        // leaves it out.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        SyncService sync = Robolectric.setupService(SyncService.class);
        // Robolectric starts no real services, so bindService on SyncService is answered with this
        // instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                sync.onBind(new Intent(app, SyncService.class)));
        // nanoTime % 100000 + 1 lies in 1..100000 and is never 0, the default that later reads
        // fall back to. For example, 1234567890 gives 67891. commit() is synchronous, so the value
        // is stored before the activity starts.
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putLong("userId", System.nanoTime() % 100000 + 1).commit();
        // MediaInfo(duration, preparationDelay): prepare() on this source reports 9000 ms and has
        // no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(9000, 0));
    }

    /**
     * Set by playFirstLine. It stays null if a test fails before building the activity, and
     * tearDown checks for that.
     */
    private ActivityController<EcVideoPlayerActivity_> controller;

    @After
    public void tearDown() {
        // The audio source is static on the shadow, so clearing it keeps one test's tone out of
        // the next.
        ShadowAudioRecord.clearSource();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Each try sleeps 10 ms of real time so background threads can progress, then advances the
     * main looper by 100 ms of simulated time. At most 800 tries gives about 8 s real and 80 s
     * simulated before the assertion fails.
     */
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
            // Kept across reads so the sine wave continues without a jump from one buffer to the
            // next.
            long sample;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, sample++) {
                    // A 440 Hz tone sampled at 16000 Hz with a peak of ±amplitude. 12000 fits in a
                    // short; 0 gives pure silence.
                    buffer[offset + i] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                }
                try {
                    // Sleeps size/16000 seconds, so 1600 samples take 100 ms and the recorder
                    // receives audio at real speed.
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the thread doing the recording can still see
                    // it.
                    Thread.currentThread().interrupt();
                }
                // Reports every requested sample as read.
                return size;
            }
        });
    }

    /** Opens the player on dialog 1 in the mode (as the detail screen does) and plays its first line to the end. */
    private EcVideoPlayerActivity_ playFirstLine(ActivityType mode) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcVideoPlayerActivity_.class);
        intent.putExtra("activityType", mode);
        intent.putExtra("dialogId", 1L);
        intent.putExtra("dialogTitle", "Ordering Coffee");
        intent.putExtra("courseId", -1L);
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(EcVideoPlayerActivity_.class, intent).setup();
        EcVideoPlayerActivity_ player = controller.get();
        VideoView video = player.findViewById(R.id.ecVideoPlayerView);
        // The URI may be set after setup returns, so this polls for it.
        waitFor(() -> VIDEO.equals(shadowOf(video).getVideoURIString()));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(VIDEO);
        // Succeeds because setUp registered this source; getDuration then returns 9000.
        mp.prepare();
        // ShadowVideoView knows no duration until it is given one.
        shadowOf(video).setDuration(mp.getDuration());
        // The shadow view never prepares on its own, so the activity's listener is called here by
        // hand.
        shadowOf(video).getOnPreparedListener().onPrepared(mp);
        // Kept so playTo can move the same player.
        this.mp = mp;
        playTo(player, 3500);
        return player;
    }

    /**
     * Shared between playFirstLine and playTo.
     */
    private MediaPlayer mp;

    /** The media plays on to the position: every 250 ms it moves on and the player's watcher looks. */
    private void playTo(EcVideoPlayerActivity_ player, int end) {
        VideoView video = player.findViewById(R.id.ecVideoPlayerView);
        // Starts from the view's current position, so a second call continues playback. From 0 to
        // 3500 this gives 15 steps (0, 250, …, 3500) and 3750 ms of simulated time.
        for (int position = video.getCurrentPosition(); position <= end; position += 250) {
            mp.seekTo(position);
            // Both are moved because the activity reads the position from the view, while the
            // media player holds the prepared source.
            video.seekTo(position);
            // Advancing the clock lets the activity's periodic position checks run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** Types and submits the answer; the right or wrong text that shows for it before it fades. */
    private static String type(EcVideoPlayerActivity_ player, String answer) {
        ((EditText) player.findViewById(R.id.ecLearnAnswer)).setText(answer);
        player.findViewById(R.id.ecLearnSubmit).performClick();
        TextView right = player.findViewById(R.id.ecVideoStatusCorrectText);
        TextView wrong = player.findViewById(R.id.ecVideoStatusIncorrectText);
        // Read before any idling, while the status text is still visible. Gives "" if neither text
        // is shown.
        String shown = right.isShown() ? right.getText().toString() : wrong.isShown() ? wrong.getText().toString() : "";
        // Lets the status fade, so the next call starts from a clean screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return shown;
    }

    @Test
    public void learnModeTakesAWrongAndARightAnswerAndStoresThem() throws Exception {
        EcVideoPlayerActivity_ player = playFirstLine(ActivityType.DIALOG_LEARN);
        View wordBox = player.findViewById(R.id.ecLearnAnswer);
        // Visibility is checked on the answer box's grandparent, which is the container that is
        // shown and hidden.
        assertEquals(View.VISIBLE, ((View) wordBox.getParent().getParent()).getVisibility());

        assertEquals(player.getString(R.string.ec_quiz_incorrect), type(player, "tea"));
        // The wrong answer opens the word box again.
        assertEquals(View.VISIBLE, ((View) wordBox.getParent().getParent()).getVisibility());
        // Submitted as "Coffee", yet the queued event at the check below holds "coffee", so the
        // answer is lower-cased before it is stored.
        assertEquals(player.getString(R.string.ec_quiz_correct), type(player, "Coffee"));

        // Reads the learn progress back from the store for the cached dialog, not from the
        // activity.
        EcActivityProgress learn = EcProgressManager.getInstance().getDialogLearnActivityProgress(player,
                EcContentManager.getInstance().loadDialogFromCache(player, 1));
        EcLearnedLine line = learn.getLearnedLines().get(0);
        assertEquals(101, line.getLineId());
        assertTrue(line.isCompleted());
        assertEquals(EcConstants.LearnedWordState.CORRECT.getValue(), line.getLearnedWord(1011).getState());
        // The same userId setUp stored; events are kept per account.
        long account = player.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getLong("userId", 0);
        StringBuilder queued = new StringBuilder();
        // All of the account's events are joined so one substring search covers them, and the
        // whole text is printed if an assertion fails.
        for (String event : EcDbHelper.getInstance(player).getEvents(account).values()) {
            queued.append(event);
        }
        assertTrue(queued.toString(), queued.toString().contains("\"answer\":\"tea\",\"correct\":false"));
        assertTrue(queued.toString(), queued.toString().contains("\"answer\":\"coffee\",\"correct\":true"));
        // On to the next featured line, the last one: its right answer opens the post-roll.
        assertEquals("2 / 2", ((TextView) player.findViewById(R.id.ecLineIndicator)).getText().toString());
        // Continues from where the first line stopped, up to 6500, to reach the second featured
        // line.
        playTo(player, 6500);
        // The text shown for this answer is not checked; only the post-roll that follows it is.
        type(player, "small");
        assertNotNull(player.getSupportFragmentManager().findFragmentByTag("post_roll"));
    }

    /** Speak mode: the first line played, a take recorded for it. */
    private EcVideoPlayerActivity_ speakFirstLine() throws Exception {
        EcVideoPlayerActivity_ player = playFirstLine(ActivityType.DIALOG_SPEAK);
        View record = player.findViewById(R.id.ecVideoPlayerRecordButton);
        assertEquals(View.VISIBLE, record.getVisibility());

        player.findViewById(R.id.ecVideoPlayerRecordButtonImage).performClick();
        // Real time passes while the recorder reads, so roughly one second of the tone is
        // captured.
        Thread.sleep(1000);
        player.findViewById(R.id.ecVideoPlayerStopRecordButtonImage).performClick();
        return player;
    }

    @Test
    public void aTakeIsScoredAndItsGradeShown() throws Exception {
        // A loud tone; the silent counterpart below uses 0.
        microphone(12000);
        EcVideoPlayerActivity_ player = speakFirstLine();
        TextView grade = player.findViewById(R.id.ecAccumulatedLineGrade);
        // Grading finishes off the main thread, so this polls until the grade text is filled.
        waitFor(() -> grade.getText().length() > 0);

        assertEquals("A+", grade.getText().toString());
        EcActivityProgress speak = EcProgressManager.getInstance().getDialogSpeakActivityProgress(player,
                EcContentManager.getInstance().loadDialogFromCache(player, 1));
        assertEquals(1, speak.getSpokenLines().size());
        assertEquals(101, speak.getSpokenLines().get(0).getLineId());
        assertTrue(speak.getSpokenLines().get(0).isCompleted());

        // Job 30: the server's copy, read back over the store, keeps the line's points over its maximum.
        double pointsScore = speak.getSpokenLines().get(0).getPointsScore();
        // Loads the progress again through the progress manager. The delta of 1e-9 only absorbs
        // floating-point noise.
        EcDialogProgress back = EcProgressManager.getInstance().loadDialogProgress(player,
                EcContentManager.getInstance().loadDialogFromCache(player, 1));
        assertEquals(pointsScore, back.getSpeakActivityProgress().getSpokenLines().get(0).getPointsScore(), 1e-9);
    }

    @Test
    public void aSilentTakeIsRejected() throws Exception {
        // All-zero samples, which the player rejects as too quiet.
        microphone(0);
        EcVideoPlayerActivity_ player = speakFirstLine();
        String tooQuiet = player.getString(R.string.too_quiet);
        // Polls until the newest toast is the too-quiet message.
        waitFor(() -> tooQuiet.equals(ShadowToast.getTextOfLatestToast()));
        // After the rejection the record button is offered again.
        assertEquals(View.VISIBLE, player.findViewById(R.id.ecVideoPlayerRecordButton).getVisibility());
    }
}
