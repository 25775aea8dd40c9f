/*
 * Plays a dialog's video in a VideoView and steps through it line by line for three activity
 * types: watch, learn and speak. Other components drive it through EventBus events handled by the
 * onEventMainThread methods, which pick a starting line, jump between lines, pause for the
 * keyboard or transcript, and open the post-roll dialogs. Playback state lives in videoState,
 * currentLineIndex and a group of deferral flags (mediaPlayerPrepared, onSeek and the call*
 * fields), because starting and seeking must wait for the MediaPlayer's prepared and seek-complete
 * callbacks. While a video plays, two runnables poll every 250 ms to report the position and to
 * detect each line's cue start and end. In speak mode the fragment also records the learner, shows
 * animated letter grades, and plays the saved recording back for comparison.
 */
package com.galteren.android.core.newdesign.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.activity.MyECActivityMgr;
import com.galteren.android.core.asset.AssetManager;
import com.galteren.android.core.audio.EcAudioRecorder;
import com.galteren.android.core.audio.StatusListener;
import com.galteren.android.core.audio.events.EcAudioRecorderCompleteEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderErrorEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderReadyEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderStopEvent;
import com.galteren.android.core.audio.player.RAWAudioPlayer;
import com.galteren.android.core.audio.recognizer.SpeakResult;
import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.EcResult;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcEvent;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.newdesign.events.EcDialogNextActivityEvent;
import com.galteren.android.core.newdesign.events.EcExceptionEvent;
import com.galteren.android.core.newdesign.events.EcFeaturedWordStatusEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardDismissEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardHideEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardShowEvent;
import com.galteren.android.core.newdesign.events.EcLearnPlayNextEvent;
import com.galteren.android.core.newdesign.events.EcLineIndicatorSelectedEvent;
import com.galteren.android.core.newdesign.events.EcLoadDialogEvent;
import com.galteren.android.core.newdesign.events.EcPlaySpeakRecordingEvent;
import com.galteren.android.core.newdesign.events.EcPostRollResetFlagEvent;
import com.galteren.android.core.newdesign.events.EcPostRollShowCompletedAllActivitiesEvent;
import com.galteren.android.core.newdesign.events.EcPostRollShowEvent;
import com.galteren.android.core.newdesign.events.EcPostRollTryAgainButtonEvent;
import com.galteren.android.core.newdesign.events.EcRecordErrorEvent;
import com.galteren.android.core.newdesign.events.EcRecordResultEvent;
import com.galteren.android.core.newdesign.events.EcRecordStartButtonClickedEvent;
import com.galteren.android.core.newdesign.events.EcRecordStopButtonClickedEvent;
import com.galteren.android.core.newdesign.events.EcReplyLineEvent;
import com.galteren.android.core.newdesign.events.EcRetryVideoLoadingEvent;
import com.galteren.android.core.newdesign.events.EcShareStop;
import com.galteren.android.core.newdesign.events.EcSlowSpeakClickedEvent;
import com.galteren.android.core.newdesign.events.EcStartSpeakRecordingEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptMoveEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPageSelectedEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPauseVideoEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPlayVideoEvent;
import com.galteren.android.core.newdesign.events.EcUpdateVideoButtonModeInVideoPlayerTabletEvent;
import com.galteren.android.core.newdesign.events.EcVideoEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoFragmentReadyCompleteEvent;
import com.galteren.android.core.newdesign.events.EcVideoLineCueStarted;
import com.galteren.android.core.newdesign.events.EcVideoLineEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoPausedEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayNextLineEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerFragmentFinishEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateTranscriptEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcVideoPostRollTriggerEvent;
import com.galteren.android.core.newdesign.events.EcVideoSpeakResultPostAnimation;
import com.galteren.android.core.newdesign.events.EcVideoStartedEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusShowCloseCaptionEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusShowSmallCompareButtonEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateDialogEndTimeDurationEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateDialogStartTimeEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailHideEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailShowEvent;
import com.galteren.android.core.newdesign.events.EcWordStudyCardPlayRecorderWordEvent;
import com.galteren.android.core.newdesign.events.Net_Error;
import com.galteren.android.core.newdesign.events.OpenWordDetail;
import com.galteren.android.core.newdesign.util.PermissionUtils;
import com.dalvoto.honorstudy.huawei.view.CustomProgressDialog;
import com.galteren.android.core.newdesign.util.ProgressUtil;
import com.galteren.android.core.newdesign.util.Utils;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.LetterGrade;
import com.galteren.android.core.util.NetworkHelper;
import com.galteren.android.core.util.ShareUtils;
import com.galteren.android.core.util.SpeakScoreUtil;
import com.galteren.android.core.util.StopWatch;
import com.galteren.android.core.util.UITools;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.AnimationRes;
import com.googlecode.androidannotations.annotations.res.StringRes;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Fragment whose views, string resources, animations and click handlers are injected by the
 * AndroidAnnotations processor into a generated subclass. It is also the VideoView's listener:
 * initialize registers it for prepared, completion and error, and onPrepared registers it for seek
 * complete.
 */
@EFragment(resName = "ec_video_player_fragment")
public class EcVideoPlayerFragment extends EcBaseFragment
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Injected string resources for recognizer rejections; showToastBasedOnRejectionCode picks
     * among them by rejection code.
     */
    @StringRes
    String emptyFile;
    @StringRes
    String whoopsThereWas_aProblem;
    @StringRes
    String defaultRecognizerError;
    @StringRes
    String junkNoise;
    @StringRes
    String poorSnr;
    @StringRes
    String tooQuiet;
    @StringRes
    String tooLoud;
    /**
     * Compare overlay. It appears after a BAD speak result, after a recognizer rejection when an
     * older recording exists, and when recording playback fails or is cancelled.
     * hideOverlayedButtons hides it.
     */
    @ViewById
    ImageView ecVideoPlayerCompareButtonImage;
    @ViewById
    TextView ecVideoPlayerCompareButtonLabel;
    @ViewById
    RelativeLayout ecVideoPlayerCompareButton;
    /**
     * The video surface. setVideoUri sets its source, and the watcher runnables poll
     * getCurrentPosition on it to track line boundaries.
     */
    @ViewById
    VideoView ecVideoPlayerView;
    @ViewById
    ImageView ecVideoPlayerPlayButton;
    /**
     * Labels for the play overlay, the slow-speak overlay and the share icon. ec_share_label is
     * hidden and shown together with ec_share around a recording.
     */
    @ViewById
    TextView ecVideoPlayerPlayButtonLabel, ecVideoPlayerSlowSpeakLabel, ec_share_label;
    /**
     * Overlay that asks the user to start the video. It can be null, so showStartVideoButton and
     * setEcVideoPlayerStartVideoContainer look it up again by id.
     */
    @ViewById
    FrameLayout ecVideoPlayerStartVideoContainer;
    @ViewById
    TextView ecVideoPlayerCounterText;
    @ViewById
    ImageView ecVideoPlayerRecordButtonImage;
    @ViewById
    TextView ecVideoPlayerRecordButtonLabel;
    /**
     * Record overlay. showStartRecordButton shows or hides it together with its hint label.
     */
    @ViewById
    RelativeLayout ecVideoPlayerRecordButton;
    @ViewById
    ImageView ecVideoPlayerStopRecordButtonImage;
    /**
     * Stop-record overlay, visible while the recorder runs. Its label fades in late; see
     * showStopRecordButton.
     */
    @ViewById
    RelativeLayout ecVideoPlayerStopRecordButton;
    @ViewById
    TextView ecVideoPlayerStopRecordButtonLabel;

    @ViewById
    FrameLayout ecVideoPlayerLearnContainer;

    /**
     * Loading spinner. onPrepared hides it, and a dialog reload shows it until the result arrives.
     */
    @ViewById
    LinearLayout ecVideoPlayerLoadingContainer;

    /**
     * Click handler for the share icon; all the work is in share_method.
     */
    @Click(resName = "ec_share")
    public void share() {
        share_method();
    }

    public void share_method() {

        // Posting EcShareStop first lets this fragment's own handler pause a playing video before
        // any dialog opens.
        EventBus.getDefault().post(new EcShareStop());

        // The checks run in order: the Config.isWX test, a loaded ecDialog, then a network
        // connection. The first check that fails shows its toast and stops the share.
        boolean is_WX = Config.isWX(getActivity());
        boolean network_status = NetworkHelper.verifyConnection(getActivity());
        if (!is_WX) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_wechat_info), Toast.LENGTH_SHORT).show();
        } else if (null == ecDialog) {
            Toast.makeText(getActivity(), getResources().getString(R.string.video_loading_wait), Toast.LENGTH_SHORT).show();
        } else if (!network_status) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network_chenk_setting), Toast.LENGTH_SHORT).show();

        } else {
            // Builds a chooser dialog from the share layout with two rows. Each row shares the
            // current dialog with the URL from MyECActivityMgr and then closes the chooser; Cancel
            // only closes it.
            final View longinDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.share, null);
            AlertDialog.Builder agreementDialog = new AlertDialog.Builder(getActivity());
            agreementDialog.setTitle(getResources().getString(R.string.share_action));
            agreementDialog.setView(longinDialogView);
            agreementDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
            agreementDialog.create();
            final AlertDialog dialog2 = agreementDialog.show();
            LinearLayout ll_scenesession = (LinearLayout) longinDialogView.findViewById(R.id.ll_scenesession);
            LinearLayout ll_scenetimeline = (LinearLayout) longinDialogView.findViewById(R.id.ll_scenetimeline);
            ll_scenesession.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       // The second argument tells ShareUtils which row was
                                                       // tapped: 1 here for ll_scenesession, 2 below for
                                                       // ll_scenetimeline.
                                                       ShareUtils.share(getActivity(), 1, ecDialog, MyECActivityMgr.getInstance().getUrl());
                                                       dialog2.dismiss();
                                                   }
                                               }
            );
            ll_scenetimeline.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        ShareUtils.share(getActivity(), 2, ecDialog, MyECActivityMgr.getInstance().getUrl());
                                                        dialog2.dismiss();
                                                    }
                                                }
            );


        }
    }

    /**
     * Runs when sharing starts. If the video is paused with its play button visible, nothing
     * changes. Otherwise videoClicked pauses a playing video and shows the play button, or starts
     * a stopped one.
     */
    public void onEventMainThread(EcShareStop event) {
        if (isVideoOnPause() && ecVideoPlayerPlayButton.getVisibility() == View.VISIBLE) {
            return;
        } else {
            videoClicked();
            // videoClicked sets isUserPause when it pauses. Clearing it here means this pause is
            // not treated as the user's, so onSeekComplete and the ready handler may resume
            // playback later.
            isUserPause = false;
        }
    }

    /**
     * Share icon. recordButtonClicked hides it and stopRecordButtonClicked shows it again.
     */
    @ViewById
    ImageView ec_share;

    /**
     * Speak-mode grade overlay. ecLineGrade shows the animated per-line icon;
     * ecAccumulatedLineGrade and its background show the running letter grade.
     */
    @ViewById
    RelativeLayout ecSpeakGradeContainer;
    @ViewById
    ImageView ecLineGrade;
    @ViewById
    TextView ecAccumulatedLineGrade;
    @ViewById
    ImageView ecAccumulatedLineGradeBg;
    @ViewById
    RelativeLayout comparePlayingProgress;
    @ViewById
    ImageView ecVideoPlayerSlowSpeak;

    @AnimationRes
    Animation ec_pulse;
    /**
     * A single fade-in animation shared by showStartRecordButton, showStopRecordButton and
     * showCompareButton. Each sets its own duration and start offset before starting it. The
     * fill-after flag that showStopRecordButton sets stays on the object for later uses.
     */
    @AnimationRes
    Animation fade_in;
    /**
     * Bundle keys. onSaveInstanceState writes them, and the EcVideoPlayerUpdateUiEvent handler
     * reads them back after the fragment is recreated.
     */
    private static final String VIDEO_URI_KEY = "videoUri";
    private static final String VIDEO_STATE_KEY = "videoState";
    private static final String CURRENT_LINE_INDEX_KEY = "currentLineIndex";
    private static final String ACTIVITY_TYPE_KEY = "activityType";
    private static final String VIDEO_CURRENT_POSITION_KEY = "videoCurrentPosition";
    private static final String VIDEO_PLAYER_START_BUTTON_VISIBLE_KEY = "videoPlayerStartButton";
    /**
     * Fragment-manager tags for the post-roll, completed-all post-roll and video-error dialogs.
     * isPostRollVisible looks up the first one.
     */
    private static final String POST_ROLL_DIALOG_TAG = "post_roll";
    private static final String POST_ROLL_COMPLETED_DIALOG_TAG = "completed_post_roll";
    private static final String VIDEO_LOADING_ERROR_TAG = "video_loading_error_tag";

    /**
     * Polling period in ms for timerTic and videoPositionWatcher. isCurrentPositionOnAlmostLineEnd
     * also uses it as a tolerance.
     */
    private static final int VIDEO_WATCHER_TIMEOUT_MSEC = 250;

    /**
     * Dialog being played. It is null until the first EcVideoPlayerUpdateUiEvent and is replaced
     * when a reload succeeds. Line lists, cache ids and the EcGaManager events all read it.
     */
    private EcDialog ecDialog;
    private String videoUri;
    /**
     * True when setVideoUri got a cache path that differs from the remote URL. onError then
     * removes the cache entry and reloads, instead of showing the loading-error dialog.
     */
    private boolean videoFromCache = false;
    /**
     * Logical playback state: startVideo sets PLAYING, pauseVideo sets PAUSED, and onDestroy sets
     * STOP. The watcher runnables test this state as well as the view.
     */
    private VIDEO_STATE videoState = VIDEO_STATE.STOP;
    /**
     * Index into getLines() of the line being played, or -1 before any line has started.
     * setNextLine stores one less than its target because playNextLine increments before it plays.
     */
    private volatile int currentLineIndex = 0;
    /**
     * Watch, learn or speak. It selects the line list, the completion checks and how a line end is
     * handled.
     */
    private EcConstants.ActivityType activityType;
    private Preferences pref;
    private MediaPlayer soundFxPlayer;
    /**
     * Set when the update event fully reset the fragment. The ready handler then picks the
     * starting line from stored progress.
     */
    private boolean isInitialized;
    /**
     * Set by EcUpdateVideoButtonModeInVideoPlayerTabletEvent so that the next update event resets
     * the fragment even when saved state exists. It is cleared once the ready event has been
     * handled.
     */
    private boolean isFromTabletButton;
    /**
     * True while the transcript keyboard is in use: EcTranscriptMoveEvent sets it and
     * EcKeyboardHideEvent clears it. It blocks auto-resume on ready and changes what a tap on the
     * video does in learn mode.
     */
    private boolean isTypingMode;
    /**
     * handler runs videoPositionWatcher, the post-roll runnable and the start-button retry;
     * timerHandler runs timerTic. setDefaults clears only handler's queue.
     */
    private Handler handler;
    private Handler timerHandler;

    /**
     * Dialog shown while the learner's recording plays back. showComparePlayingProgress keeps at
     * most one alive.
     */
    private CustomProgressDialog myprogressDialog;


    /**
     * Reset to true whenever a new line begins, so EcVideoLineCueStarted is posted once per line,
     * when the position reaches the line's cue start.
     */
    private boolean notYetNotifiedForCueStart = true;
    /**
     * True from seekTo until onSeekComplete. During that time startVideo defers itself through
     * callStartVideoOnSeekComplete, and playerSeekTo ignores further seeks.
     */
    private boolean onSeek = false;
    /**
     * True from onActivityCreated until onPause, so saved state is applied only to the first
     * update event after a recreation.
     */
    private boolean isFromCreate;
    /**
     * Set when the update event restored saved state; the ready handler then replays the restored
     * line.
     */
    private boolean isFromSavedData;
    /**
     * Deferred work: start playback once the running seek finishes, and seek to callSeekToMs once
     * the player is prepared.
     */
    private boolean callStartVideoOnSeekComplete = false;
    private boolean callSeekAfterVideoOnPrepared = false;
    private int callSeekToMs = 0;

    private Bundle savedInstanceState = null;

    private EventBus eventBus = EventBus.getDefault();

    /**
     * Position saved in onPause or restored from the bundle. When it is nonzero and no other path
     * applies, the ready handler seeks back to it.
     */
    private int lastVideoPosition = 0;
    /**
     * Guards postRollRunnable so that repeated triggers post EcPostRollShowEvent once, until
     * EcPostRollResetFlagEvent resets the flag.
     */
    private boolean isPostRollShowing = false;
    /**
     * Completion states read by checkifDialogOrModeIsAlreadyCompleted when a dialog is first
     * readied. The post-roll bundle compares against them to tell a new completion from an earlier
     * one.
     */
    private boolean isDialogAlreadyCompleted = false;
    private boolean isCurrentActivityAlreadyCompleted = false;
    /**
     * Non-cancelable "processing audio" dialog shown after recording stops. Recorder events or a
     * record result close it.
     */
    private ProgressDialog progressDialog;
    /**
     * True after the user paused by tapping the video or by opening closed captions. While it is
     * set, onSeekComplete does not resume playback and the ready handler does not restart it.
     */
    private boolean isUserPause = false;
    /**
     * Created in initialize. The line-jump handlers clear its queue with
     * removeCallbacksAndMessages(null).
     */
    private Handler postRollHandler;

    /**
     * Fade duration in ms for the record and compare hint labels.
     */
    private static final int HINT_DURATION = 500;

    private static final int THUMB_SIZE = 150;
    /**
     * Speech recorder built in initializeRecorder. It writes the temp audio file, and its results
     * arrive as EcAudioRecorder* events.
     */
    private EcAudioRecorder audioRecorder;
    /**
     * Player for the saved raw recording. Each compare or word playback creates a new one.
     */
    private RAWAudioPlayer rawAudioPlayer;
    /**
     * Maps a numeric speak score to a letter string. hasGoodRecording and
     * setAccumulatedLineGradeBg test that string by its first characters.
     */
    private LetterGrade letterGrade;
    /**
     * True while the word-detail panel is open. It survives recreation and stops the ready handler
     * from resuming playback.
     */
    private boolean isWordDetailShowing;

    private static final String WORD_DETAIL_SHOWING = "isWordDetailShowing";


    /**
     * Each Toast is created once and then reused with new text, so repeated errors update one
     * toast rather than queueing several.
     */
    private Toast slowSpeakErrorToast;
    private Toast errorLoadingLinesToast;
    /**
     * Latest accumulated speak grade. setDefaults takes it from stored progress, and the end of
     * the grade animation updates it. The post-roll receives it as speakGrade.
     */
    private String speakLetterGrade;
    /**
     * Time on task. It starts on update and on resume and pauses in onPause. Its elapsed seconds
     * go into the completion events.
     */
    private StopWatch timeOnTaskStopWatch = new StopWatch();
    /**
     * Course filter. -1 means no course, so the dialog's general featured lines are used.
     */
    private long courseId = -1;

    /**
     * Set in onPrepared and cleared in setDefaults. playNextLine, playerSeekTo and videoClicked
     * check it before acting on the player.
     */
    private boolean mediaPlayerPrepared = false;
    /**
     * Set when playNextLine is called before the player is prepared; onPrepared then runs
     * playNextLine once.
     */
    private boolean callPlayNextLineOnPrepared = false;
    /**
     * The last reload task. onDestroy marks it canceled so that its result is ignored.
     */
    private RetryLoadDialogAsyncTask retryloadDialogTask;
    /**
     * Copied from the update event's isPlayOnLoad(). In landscape it decides whether the first
     * line plays at once or the start button appears.
     */
    private boolean pauseOnCompleteReady = false;

    private static String sPermissions[] = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * Callbacks for RAWAudioPlayer while the saved recording plays in compare mode (see
     * playAudio). Its UI changes are posted with runOnUiThread.
     */
    private StatusListener comparePlayerStatusListener = new StatusListener() {
        @Override
        public void onError(String msg) {
            Toast.makeText(getActivity(),msg,Toast.LENGTH_LONG).show();
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            showComparePlayingProgress(false);
                            showCompareButton(true);
                            closeProgressDialog();
                        }
                    }
            );
        }

        @Override
        public void onComplete(SpeakResult result) {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            showComparePlayingProgress(false);
                            closeProgressDialog();

                        }
                    }
            );
            setNextLine(getCurrentLineIndex());
            playNextLine();
        }

        @Override
        public void onCancel() {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            showCompareButton(true);
                            showComparePlayingProgress(false);
                            closeProgressDialog();
                        }
                    }
            );
        }
    };

    public boolean isVideoOnStop() {
        return videoState == VIDEO_STATE.STOP;
    }

    public boolean isVideoOnPause() {
        return videoState == VIDEO_STATE.PAUSED;
    }

    public boolean isVideoOnPlay() {
        return videoState == VIDEO_STATE.PLAYING;
    }

    /**
     * Logical player state kept alongside the VideoView. STOP is both the initial state and the
     * state after onDestroy.
     */
    public static enum VIDEO_STATE {
        STOP, PLAYING, PAUSED
    }

    /**
     * Hides the per-line grade icon once its animation ends, so the icon does not stay over the
     * video.
     */
    private final Animation.AnimationListener ecLineGradeAnimateListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ecLineGrade.setVisibility(View.GONE);
        }
    };

    /**
     * While the view is playing and the state is not PAUSED, posts the current position every 250
     * ms and re-posts itself. Once paused or not playing it stops rescheduling, until startVideo
     * posts it again.
     */
    private Runnable timerTic = new Runnable() {
        @Override
        public void run() {
            if (!isVideoOnPause()){
                if (ecVideoPlayerView.isPlaying()) {
                    EventBus.getDefault().post
                            (new EcVideoStatusUpdateDialogStartTimeEvent(ecVideoPlayerView.getCurrentPosition()));
                    timerHandler.postDelayed(this, VIDEO_WATCHER_TIMEOUT_MSEC);
                } else if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
                    speakModeHandlingIfVideoDurationIsIncorrect();
                }
            }

        }
    };

    /**
     * Posts EcPostRollShowEvent. The flag stops a second post while a post-roll is already
     * showing.
     */
    private Runnable postRollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPostRollShowing) {
                eventBus.post(new EcPostRollShowEvent());
                isPostRollShowing = true;
            }
        }
    };

    /**
     * Polls the position every 250 ms and reacts to line boundaries. It stops rescheduling itself
     * when the video is not playing, or when a line ends in learn or speak mode; startVideo
     * restarts it.
     */
    private Runnable videoPositionWatcher = new Runnable() {
        // After the user resumes from a pause-each-line stop, the position is still past the line
        // end. This flag sends that next tick to the advance branch instead of pausing again. It
        // clears once a tick finds the position inside a line.
        private boolean wasCurrentLinePaused;

        @Override
        public void run() {
            checkVideoPositionAndPostWatcher();
        }

        protected void checkVideoPositionAndPostWatcher() {
            try {
                // Watch mode reports the line end early, at 80% of the line (see
                // isCurrentPositionOnAlmostLineEnd). It posts the event on every tick from that
                // point until the index moves on.
                if (activityType == EcConstants.ActivityType.DIALOG_WATCH &&
                        isVideoOnPlay() && isCurrentPositionOnAlmostLineEnd()) {
                    sendVideoLineEndEvent();
                }
                if (isVideoOnPlay() && isCurrentPositionOnLineEnd()) {
                    // With the pause-each-line preference, watch mode stops at the end of every
                    // line except the last and waits for the play button. The watcher is not
                    // rescheduled here.
                    if (pref.getPauseEachLine() && activityType == EcConstants.ActivityType.DIALOG_WATCH
                            && hasNextLine() && !wasCurrentLinePaused) {
                        pauseVideoAndShowPlayButton();
                        wasCurrentLinePaused = true;
                    } else {
                        // Learn and speak modes stop at each line end and report it. Watch mode
                        // already reported it at the 80% point.
                        if (activityType != EcConstants.ActivityType.DIALOG_WATCH) {
                            pauseVideo();
                        }
                        if (activityType != EcConstants.ActivityType.DIALOG_WATCH) {
                            sendVideoLineEndEvent();
                        }
                        // Watch mode runs straight on into the next line without a seek, so only
                        // the index, the cue-start flag and the next-line event change.
                        if (activityType == EcConstants.ActivityType.DIALOG_WATCH && hasNextLine()) {
                            incrementCurrentLineIndex();
                            notYetNotifiedForCueStart = true;
                            eventBus.post(new EcVideoPlayNextLineEvent(getCurrentLine(), getCurrentLineIndex()));
                            handler.postDelayed(this, VIDEO_WATCHER_TIMEOUT_MSEC);
                        }
                        // Speak mode waits for a recording. After the last line it also reports
                        // the video end.
                        if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
                            showStartRecordButton(true);
                            if (!hasNextLine()) {
                                eventBus.post(new EcVideoEndEvent());
                            }
                        }
                    }
                } else if (isVideoOnPlay()) {
                    // Still inside the line: the pause flag is cleared, the cue-start event is
                    // posted once, and polling continues.
                    wasCurrentLinePaused = false;
                    if (ecVideoPlayerView.getCurrentPosition() >= getCurrentLine().getCueStart()
                            && notYetNotifiedForCueStart) {
                        eventBus.post(new EcVideoLineCueStarted(getCurrentLine(), getCurrentLineIndex()));
                        notYetNotifiedForCueStart = false;
                    }
                    handler.postDelayed(this, VIDEO_WATCHER_TIMEOUT_MSEC);
                }
            } catch (NullPointerException e) {
                // A missing view or an out-of-range line index does not stop the loop; the watcher
                // tries again on the next tick.
                e.printStackTrace();
                handler.postDelayed(videoPositionWatcher, VIDEO_WATCHER_TIMEOUT_MSEC);
            } catch (EcException e) {
                e.printStackTrace();
                handler.postDelayed(videoPositionWatcher, VIDEO_WATCHER_TIMEOUT_MSEC);
            }
        }


    };

    /**
     * Receives the dialog to play and handles three cases. A fresh fragment with no saved state
     * and no URI, or a tablet-button press outside typing mode, resets everything. The first event
     * after a recreation with saved state restores the type, state, line index and position.
     * Otherwise the current state is kept. Every case ends by reporting this fragment ready.
     */
    public void onEventMainThread(EcVideoPlayerUpdateUiEvent event) {
        isInitialized = false;
        isFromSavedData = false;
        courseId = event.getCourseId();
        if ((savedInstanceState == null && videoUri == null) || (isFromTabletButton && !isTypingMode)) {
            // ecDialog is set before setVideoUri because setVideoUri builds the cache id from it.
            ecDialog = event.getEcDialog();
            activityType = event.getActivityType();
            // Clears queued handler work and sets the index to -1 before the new video loads.
            setDefaults();
            setVideoUri(ecDialog.getVideoUrl());
            showCompareButton(false);
            showStartRecordButton(false);
            isInitialized = true;
            timeOnTaskStopWatch.start();
        } else if (savedInstanceState != null && isFromCreate) {
            ecDialog = event.getEcDialog();
            // The restored activity type wins over the event's own. The URI is reloaded only when
            // it differs, ignoring case, from the one in the bundle.
            activityType = (EcConstants.ActivityType) savedInstanceState.getSerializable(ACTIVITY_TYPE_KEY);
            videoState = (VIDEO_STATE) savedInstanceState.getSerializable(VIDEO_STATE_KEY);
            currentLineIndex = savedInstanceState.getInt(CURRENT_LINE_INDEX_KEY);
            isWordDetailShowing = savedInstanceState.getBoolean(WORD_DETAIL_SHOWING);

            if (videoUri == null) {
                setVideoUri(savedInstanceState.getString(VIDEO_URI_KEY));
            } else if (videoUri.compareToIgnoreCase(savedInstanceState.getString(VIDEO_URI_KEY)) != 0) {
                setVideoUri(savedInstanceState.getString(VIDEO_URI_KEY));
            }
            // don't seek here, need mediaplayerprepared event
            // otherwise mediaplayer may be stopped. and will throw illegal state exceptions
            lastVideoPosition = savedInstanceState.getInt(VIDEO_CURRENT_POSITION_KEY);
            isFromSavedData = true;
        }
        pauseOnCompleteReady = event.isPlayOnLoad();
        sendFragmentReady(event.getDialogLoadTimestamp(), this.getName());

    }

    /**
     * Chooses where playback starts once the fragment is ready, unless a post-roll dialog is
     * showing. A reset fragment goes to its first unfinished line. A restored one replays its
     * saved line. A fragment with a remembered position seeks back to it. Otherwise portrait plays
     * the first line and landscape shows the start button.
     */
    public void onEventMainThread(EcVideoFragmentReadyCompleteEvent event) {
        if (!isPostRollVisible()) {
            if (isInitialized) {
                // Portrait always plays on load; landscape follows the flag from the update event.
                toUncompletedLineOrRestart(Config.isOrientationPortrait(getActivity()) ? true : pauseOnCompleteReady);
                checkifDialogOrModeIsAlreadyCompleted();
            } else if (isFromSavedData) {
                // Stores index - 1 so that playNextLine replays the restored line rather than the
                // one after it.
                setNextLine(getCurrentLineIndex());
                playNextLineAndPostNextLineEventOrPostVideoEndEvent();
            } else if (lastVideoPosition != 0) {
                // Pauses first, then seeks. If startVideo runs while the seek is still in
                // progress, it defers itself to onSeekComplete.
                pauseVideo();
                playerSeekTo(lastVideoPosition);
                if (!isTypingMode) {
                    // No auto-resume while word detail is open or the user had paused, but the
                    // transcript is still moved to the current line.
                    if (!isWordDetailShowing && !isUserPause) {
                        startVideo();
                    }
                    EventBus.getDefault().post(new EcVideoPlayerUpdateTranscriptEvent(getCurrentLineIndex()));
                }
            } else {
                if (!Config.isOrientationPortrait(getActivity())) {
                    showStartVideoButton(true);
                } else {
                    playNextLineAndPostNextLineEventOrPostVideoEndEvent();
                }

            }
            isFromTabletButton = false;
        }
    }

    /**
     * Opening word detail cancels a running recording and hides the stop button. A playing video
     * keeps running but shows its play button and label.
     */
    public void onEventMainThread(EcWordDetailShowEvent event) {
        audioRecorder.stopRecording(true);
        showStopRecordButton(false);
        isWordDetailShowing = true;
        if (isVideoOnPlay()) {
            UITools.setVisibility(ecVideoPlayerPlayButton, true);
            UITools.setVisibility(ecVideoPlayerPlayButtonLabel, true);
        }
    }

    public void onEventMainThread(EcWordDetailHideEvent event) {
        isWordDetailShowing = false;
    }


    private void toUncompletedLineOrRestart(boolean playOnLoad) {
        if (!isModeCompleted() && activityType == EcConstants.ActivityType.DIALOG_WATCH
                || activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
            moveToLineWithoutProgress(playOnLoad);
        } else if (activityType == EcConstants.ActivityType.DIALOG_LEARN && !isModeCompleted()) {
            moveToLineWithIncorrectAnswer(playOnLoad);
        } else {
            startFromBeginningIfModeIsCompleted(playOnLoad);
        }
    }

    /**
     * Starts at the first featured line whose learned line is not completed yet.
     *
     * @param playOnLoad
     */
    private void moveToLineWithIncorrectAnswer(boolean playOnLoad) {
        List<EcLine> featuredLines;
        boolean isCompleted;
        int lineIndexToStart = 0;
        try {
            // If the progress cannot be loaded or there are no featured lines, lineIndexToStart
            // stays 0.
            EcActivityProgress progress = EcProgressManager.getInstance()
                    .getDialogLearnActivityProgress(getActivity(), ecDialog);
            if (courseId == -1) {
                featuredLines = ecDialog.getFeaturedLines();
            } else {
                featuredLines = ecDialog.getCourseFeaturedLines(courseId);
            }
            if (progress != null && featuredLines != null) {
                progress.resetLearnedLines();
                for (int i = 0; i < featuredLines.size(); i++) {
                    isCompleted = false;
                    EcLine line = featuredLines.get(i);

                    // A featured line counts as done only if a learned entry with the same id is
                    // completed for that line's featured words in this course.
                    for (EcLearnedLine learnedLine : progress.getLearnedLines()) {
                        if (learnedLine.getLineId() == line.getLineId() && learnedLine
                                .isCompleted(ecDialog.getLineFeaturedWords(learnedLine.getLineId(), courseId))) {
                            isCompleted = true;
                            break;
                        }
                    }
                    // The first line that is not done wins. For featured lines A, B and C with
                    // only A done, playback starts at index 1. If every line is done the index
                    // stays 0.
                    if (!isCompleted) {
                        lineIndexToStart = i;
                        break;
                    }
                }
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
        setNextLine(lineIndexToStart);
        if (playOnLoad) {
            playNextLineAndPostNextLineEventOrPostVideoEndEvent();
        } else {
            showStartVideoButton(true);
        }
    }

    /**
     * Reads the cached dialog progress and the mode's own progress. If the dialog progress load
     * throws, both flags keep their previous values.
     */
    private void checkifDialogOrModeIsAlreadyCompleted() {
        try {
            EcDialogProgress ecDialogProgress = EcProgressManager.getInstance().loadDialogProgressFromCache(getActivity(), ecDialog);
            if (ecDialogProgress != null && ecDialogProgress.getProgressStatus() == EcConstants.ProgressStatus.COMPLETED.getValue()) {
                isDialogAlreadyCompleted = true;
            } else {
                isDialogAlreadyCompleted = false;
            }
            isCurrentActivityAlreadyCompleted = isModeCompleted();
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches to the per-mode check; any other activity type counts as not completed.
     */
    private boolean isModeCompleted() {
        boolean isCompleted;
        switch (activityType) {
            case DIALOG_WATCH:
                isCompleted = isWatchCompleted();
                break;
            case DIALOG_LEARN:
                isCompleted = isLearnCompleted();
                break;
            case DIALOG_SPEAK:
                isCompleted = isSpeakCompleted();
                break;
            default:
                isCompleted = false;
        }
        return isCompleted;
    }

    private void startFromBeginningIfModeIsCompleted(boolean playOnLoad) {
        setNextLine(0);
        if (playOnLoad) {
            playNextLineAndPostNextLineEventOrPostVideoEndEvent();
        } else {
            showStartVideoButton(true);
        }
    }

    private void moveToLineWithoutProgress(boolean playOnLoad) {
        int lineIndex = 0;
        List<EcLine> lines = getLines();
        if (getLines().size() != 0) {
            for (int i = 0; i < lines.size(); i++) {
                if (!hasProgress(lines.get(i))) {
                    lineIndex = i;
                    break;
                }
            }
        }
        setNextLine(lineIndex);
        if (playOnLoad) {
            playNextLineAndPostNextLineEventOrPostVideoEndEvent();
        } else {
            showStartVideoButton(true);
        }
    }

    /**
     * What counts as progress differs by mode: watch needs a completed watched-line entry, while
     * learn and speak accept any entry with the line's id. A load failure is treated as no
     * progress.
     */
    private boolean hasProgress(EcLine ecLine) {
        boolean hasProgress = false;
        try {
            EcActivityProgress progress;
            switch (activityType) {
                case DIALOG_WATCH:
                    progress = EcProgressManager.getInstance().getDialogWatchActivityProgress(getActivity(), ecDialog);
                    if (progress != null) {
                        progress.resetWatchedLines();
                        for (EcWatchedLine watchedLine : progress.getWatchedLines()) {
                            if (watchedLine.getLineId() == ecLine.getLineId() && watchedLine.isCompleted()) {
                                hasProgress = true;
                                break;
                            }
                        }
                    }
                    break;
                case DIALOG_LEARN:
                    progress = EcProgressManager.getInstance().getDialogLearnActivityProgress(getActivity(), ecDialog);
                    if (progress != null) {
                        progress.resetLearnedLines();
                        for (EcLearnedLine learnedLine : progress.getLearnedLines()) {
                            if (learnedLine.getLineId() == ecLine.getLineId()) {
                                hasProgress = true;
                                break;
                            }
                        }
                    }
                    break;
                case DIALOG_SPEAK:
                    progress = EcProgressManager.getInstance().getDialogSpeakActivityProgress(getActivity(), ecDialog);
                    if (progress != null) {
                        progress.resetSpokenLines();
                        for (EcSpokenLine spokenLine : progress.getSpokenLines()) {
                            if (spokenLine.getLineId() == ecLine.getLineId()) {
                                hasProgress = true;
                                break;
                            }
                        }
                    }
                    break;
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
        return hasProgress;
    }

    /**
     * Returns false when no speak progress exists or it cannot be loaded.
     */
    private boolean isSpeakCompleted() {
        boolean speakCompleted = false;
        EcActivityProgress progress;
        try {
            progress = EcProgressManager.getInstance().getDialogSpeakActivityProgress(getActivity(), ecDialog);
            if (progress != null) {
                speakCompleted = progress.isCompleted();
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
        return speakCompleted;
    }

    /**
     * Returns false when no watch progress exists or it cannot be loaded.
     */
    private boolean isWatchCompleted() {
        boolean watchCompleted = false;
        EcActivityProgress progress;
        try {
            progress = EcProgressManager.getInstance().getDialogWatchActivityProgress(getActivity(), ecDialog);
            if (progress != null) {
                watchCompleted = progress.isCompleted();
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
        return watchCompleted;
    }

    /**
     * Returns false when no learn progress exists or it cannot be loaded.
     */
    private boolean isLearnCompleted() {
        boolean learnCompleted = false;
        EcActivityProgress progress;
        try {

            progress = EcProgressManager.getInstance().getDialogLearnActivityProgress(getActivity(), ecDialog);
            if (progress != null) {
                learnCompleted = progress.isCompleted();
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
        return learnCompleted;
    }

    /**
     * Selecting another transcript page jumps to that line, clears the post-roll handler's queue
     * and cancels any recording. Selecting the current page does nothing.
     */
    public void onEventMainThread(EcTranscriptPageSelectedEvent event) {
        if (event.getPageSelected() != getCurrentLineIndex()) {
            setNextLine(event.getPageSelected());
            playNextLineAndPostNextLineEventOrPostVideoEndEvent();
            postRollHandler.removeCallbacksAndMessages(null);
            audioRecorder.stopRecording(true);
        }
    }

    /**
     * A transcript request to record takes the same path as tapping the record button, including
     * the network check.
     */
    public void onEventMainThread(EcStartSpeakRecordingEvent event) {
        recordButtonClicked();
    }

    public void onEventMainThread(EcPlaySpeakRecordingEvent event) {

        compareButtonClicked();
    }

    /**
     * A learn-mode word result. All overlays are hidden first; a CORRECT word then goes to
     * showLearnNextButton, and any other state shows the slow-speak button.
     */
    public void onEventMainThread(EcVideoStatusUpdateEvent event) {
        hideOverlayedButtons();
        if (event.getWordState() == EcConstants.LearnedWordState.CORRECT.getValue()) {
            showLearnNextButton(true);
        }
        else
            showLearnSlowSpeakButton(true);

    }

    /**
     * Asks for the current line to be played slowly; the null and false arguments go to the
     * slow-speak handler unchanged. The button is hidden only if the line lookup succeeded.
     */
    @Click(resName = "ecVideoPlayerSlowSpeak")
    protected void slowSpeakButtonClicked() {
        try {
            eventBus.post(new EcSlowSpeakClickedEvent(ecDialog, getCurrentLine(), null,
                    getCurrentLineIndex(), false));
            showLearnSlowSpeakButton(false);
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    /**
     * Learn mode: move on to the next line, open the post-roll at once after the last line, or
     * replay the current line.
     */
    public void onEventMainThread(EcLearnPlayNextEvent event) {
        if (event.isPlayNextLine()) {
            if (hasNextLine()) {
                playNextLineAndPostNextLineEventOrPostVideoEndEvent();
            } else {
                EventBus.getDefault().post(new EcVideoPostRollTriggerEvent(false));
            }
        } else {
            replayVideo();
        }
    }

    /**
     * setNextLine(current) followed by playNextLine replays the same line from its padded start.
     */
    private void replayVideo() {
        setNextLine(getCurrentLineIndex());
        playNextLineAndPostNextLineEventOrPostVideoEndEvent();
        postRollHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A jump by line indicator works like a transcript page change, except that selecting the
     * current line replays it.
     */
    public void onEventMainThread(EcLineIndicatorSelectedEvent event) {
        setNextLine(event.getSelectedLineIndex());
        playNextLineAndPostNextLineEventOrPostVideoEndEvent();
        postRollHandler.removeCallbacksAndMessages(null);
        audioRecorder.stopRecording(true);
    }

    /**
     * The processing dialog closes before the grade animation starts.
     */
    public void onEventMainThread(EcRecordResultEvent event) {
        closeProgressDialog();
        startSpeakGradeAnimation(event.getLineLetterGrade(), event.getAccumulatedLetterGrade(), event.getState());

    }

    /**
     * A failed recording returns the UI to the ready-to-record state.
     */
    public void onEventMainThread(EcRecordErrorEvent event) {
        showStartRecordButton(true);
        showStopRecordButton(false);
        showVideoSpinner(false);
        showCompareButton(false);
    }

    /**
     * Transcript pause. In landscape the overlays are hidden as well, and if the start-video
     * overlay is still shown, the pending line is started.
     */
    public void onEventMainThread(EcTranscriptPauseVideoEvent event) {
        pauseVideoAndShowPlayButton();
        if (!Config.isOrientationPortrait(getActivity())) {
            showStartRecordButton(false);
            showStopRecordButton(false);
            showLearnSlowSpeakButton(false);
            if ((ecVideoPlayerStartVideoContainer != null) && ecVideoPlayerStartVideoContainer.isShown()) {
                playNextLineAndPostNextLineEventOrPostVideoEndEvent();
            }
        }
    }

    /**
     * Resumes only when the close-caption flag in MyECActivityMgr is not set.
     */
    public void onEventMainThread(EcTranscriptPlayVideoEvent event) {
        if (!MyECActivityMgr.isIs_CloseCaption()) {
            startVideo();
        }
    }


    /**
     * True if any spoken word in the line has BAD status.
     */
    private boolean hasWordError(EcSpokenLine ecSpokenLine) {
        boolean hasWordError = false;
        for (EcSpokenWord word : ecSpokenLine.getSpokenWords()) {
            if (word.getStatus() == EcConstants.SpokenWordStatus.BAD.getValue()) {
                hasWordError = true;
                break;
            }
        }
        return hasWordError;
    }

    /**
     * A good recording has a letter grade starting with A or B, so B- qualifies, and no BAD word.
     */
    private boolean hasGoodRecording(EcSpokenLine ecSpokenLine) {
        String grade = letterGrade.getLetterGrade(ecSpokenLine.getPointsScore());
        return (grade.startsWith("A") || grade
                .startsWith("B")) && !hasWordError(ecSpokenLine);
    }

    /**
     * Opening closed captions pauses a prepared video and marks the pause as the user's, so it is
     * not resumed automatically.
     */
    public void onEventMainThread(EcVideoStatusShowCloseCaptionEvent event) {
        if (mediaPlayerPrepared) {
            pauseVideoAndShowPlayButton();
            isUserPause = true;
        }
    }

    public void onEventMainThread(EcFeaturedWordStatusEvent event) {
        showLearnNextButton(true);
    }

    /**
     * The post-roll reports whether it is showing; the record and compare overlays are hidden
     * either way.
     */
    public void onEventMainThread(EcPostRollResetFlagEvent event) {
        isPostRollShowing = event.getIsPostRollShowing();
        showStartRecordButton(false);
        showCompareButton(false);
    }

    /**
     * A delayed trigger shows the post-roll after 3000 ms through handler, so setDefaults can
     * still cancel it. An immediate trigger pauses the video first.
     */
    public void onEventMainThread(EcVideoPostRollTriggerEvent event) {

        if (event.isDelayTrigger()) {
            handler.postDelayed(postRollRunnable, 3000);
        } else {
            pauseVideo();
            handler.post(postRollRunnable);
        }
    }

    /**
     * After the grade animation, finishing the last line with any result other than BAD opens the
     * post-roll.
     */
    public void onEventMainThread(EcVideoSpeakResultPostAnimation event) {
        if (!hasNextLine() && !event.getLineState().equalsIgnoreCase("BAD")) {
            eventBus.post(new EcVideoPostRollTriggerEvent(false));
        }
    }

    /**
     * For a course whose only activity is watch, the dialog receives "+" followed by the
     * activity's points, under the key spelled watcOnlyActivityPoints.
     */
    public void onEventMainThread(EcPostRollShowCompletedAllActivitiesEvent event) {
        final EcPostRollCompletedAllActivitiesDialogFragment completedAllActivitiesPostRoll = EcPostRollCompletedAllActivitiesDialogFragment.newInstance();

        if (courseId != -1 && ecDialog.hasWatchActivityForCourse(courseId)
                && !ecDialog.hasLearnActivityForCourse(courseId)
                && !ecDialog.hasSpeakActivityForCourse(courseId)) {
            final Bundle b = new Bundle();
            final String watchOnlyActivityPoints = "+" + activityType.getPoints();
            b.putString("watcOnlyActivityPoints", watchOnlyActivityPoints);
            completedAllActivitiesPostRoll.setArguments(b);
        }
       completedAllActivitiesPostRoll.show(getActivity().getSupportFragmentManager(), POST_ROLL_COMPLETED_DIALOG_TAG);
    }

    /**
     * Watch-only courses get a short bundle. Every other case gets the full statistics from
     * constructPostRollBundle, which may also queue the activity-completed event.
     */
    public void onEventMainThread(EcPostRollShowEvent event) {
        EcPostRollDialogFragment postRoll = new EcPostRollDialogFragment_();
        if (courseId != -1 && ecDialog.hasWatchActivityForCourse(courseId)
                && !ecDialog.hasLearnActivityForCourse(courseId)
                && !ecDialog.hasSpeakActivityForCourse(courseId)) {
            final Bundle b = new Bundle();
            b.putBoolean("watchActivityOnlyCompleted", true);
            b.putSerializable("ecdialog", ecDialog);
            postRoll.setArguments(b);
        } else {
            postRoll.setArguments(constructPostRollBundle());
        }
        postRoll.show(getActivity().getSupportFragmentManager(), POST_ROLL_DIALOG_TAG);
    }

    /**
     * Builds the completion event for the current mode and queues it. correctTotal, the number of
     * lines, is passed as both the correct count and the total. The score is used only in speak
     * mode, both as a letter grade and as a raw value.
     */
    private void createCompleteActivityEvent(double score) {
        try {
            EcEvent ecEvent = null;
            long correctTotal = getLines().size();
            if (activityType == EcConstants.ActivityType.DIALOG_WATCH) {
                ecEvent = EcProgressManager.createCompleteActivityWatchEvent(getActivity(), timeOnTaskStopWatch.getElapsedSec(),
                        ecDialog.getWatchActivity().getActivityId());

            } else if (activityType == EcConstants.ActivityType.DIALOG_LEARN) {
                ecEvent = EcProgressManager.createCompleteActivityLearnEvent(getActivity(), timeOnTaskStopWatch.getElapsedSec(), correctTotal, correctTotal,
                        ecDialog.getLearnActivity().getActivityId());

            } else if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
                ecEvent = EcProgressManager.createCompleteActivitySpeakEvent(getActivity(), letterGrade.getLetterGrade(score),
                        score, timeOnTaskStopWatch.getElapsedSec(), correctTotal, correctTotal,
                        ecDialog.getSpeakActivity().getActivityId());
            }

            EcProgressManager.getInstance().queueEvent(getActivity(), ecEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (EcException e) {
            e.printStackTrace();
        }

    }


    /**
     * While the keyboard is open the video pauses with all overlays hidden. The play button
     * appears only if the position is not yet past the line end.
     */
    public void onEventMainThread(EcKeyboardShowEvent event) {
        pauseVideo();
        hideOverlayedButtons();
        if (isCurrentPositionOnLineEnd()) {
            showPlayButton(false);
        } else {
            showPlayButton(true);
        }
    }

    public void onEventMainThread(EcDialogNextActivityEvent event) {
        showLearnNextButton(false);
    }

    /**
     * A recorder error closes the processing dialog and returns the record button.
     */
    public void onEventMainThread(EcAudioRecorderErrorEvent event) {
        showStartRecordButton(true);
        closeProgressDialog();
    }

    public void onEventMainThread(EcAudioRecorderReadyEvent event) {
        closeProgressDialog();
    }

    /**
     * The recorder stopping on its own is handled like a tap on stop, and the stop is sent as an
     * EcGaManager event.
     */
    public void onEventMainThread(EcAudioRecorderStopEvent event) {
        closeProgressDialog();
        stopRecordButtonClicked();
        try {
            EcGaManager.getInstance().sendGaEvent("Player", "Player", "RecordLine",
                    EcGaEventsUtil.getGaRecordLineEvent(getActivity(), ecDialog.getDialogId(),
                            getCurrentLine().getLineId(), "Stop"), EcGaEventsUtil.getGaEventTimeStamp());

        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    /**
     * An accepted result, neither REJECTED nor FAILED, makes the temp recording the line's saved
     * recording: the old file is deleted first, then the temp file is renamed over it. A rejected
     * or failed result keeps any older recording, offers the small compare button if one exists,
     * and explains the rejection.
     */
    public void onEventMainThread(EcAudioRecorderCompleteEvent event) {

        closeProgressDialog();
        if (event.getSpeakResult().getSpeakResultScore().getStatus() != EcConstants.SpokenLineStatus.REJECTED &&
                event.getSpeakResult().getSpeakResultScore().getStatus() != EcConstants.SpokenLineStatus.FAILED) {
            try {
                if (hasAudio()) {
                    getAudioFile(false).delete();
                }
                getAudioFile(true).renameTo(getAudioFile(false));
            } catch (EcException e) {
                e.printStackTrace();
            }
        } else {
            showStartRecordButton(true);
            if (hasAudio()) {
                eventBus.post(new EcVideoStatusShowSmallCompareButtonEvent());
            }
            showToastBasedOnRejectionCode(event.getSpeakResult().getSpeakResultScore().getRejectionCode());
        }
    }

    /**
     * Try again from the post-roll restarts at the first unfinished line and plays at once.
     */
    public void onEventMainThread(EcPostRollTryAgainButtonEvent event) {
        toUncompletedLineOrRestart(true);
    }

    public void onEventMainThread(EcUpdateVideoButtonModeInVideoPlayerTabletEvent event) {
        isFromTabletButton = true;
    }

    /**
     * Replays the requested line, unless the request came from the keyboard's slow speak, which
     * only shows an error toast.
     */
    public void onEventMainThread(EcReplyLineEvent event) {
        if (!event.isFromKeyboardSlowSpeak()) {
            setNextLine(event.getCurrentLineIndex());
            playNextLineAndPostNextLineEventOrPostVideoEndEvent();
            postRollHandler.removeCallbacksAndMessages(null);
        } else {
            showSlowSpeakErrorToast();
        }

    }

    /**
     * Plays just the word's time range from the saved recording.
     */
    public void onEventMainThread(EcWordStudyCardPlayRecorderWordEvent event) {
        playWordAudio(event.getStartTime(), event.getEndTime());
    }

    private void showSlowSpeakErrorToast() {
        String errorMessage = getActivity().getString(R.string.playing_slow_speak_error_general);
        if (slowSpeakErrorToast != null) {
            slowSpeakErrorToast.setText(errorMessage);
        } else {
            slowSpeakErrorToast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG);
        }
        slowSpeakErrorToast.show();
    }

    /**
     * Shows the message, then finishes the host activity right away.
     */
    private void showErrorLoadingLinesToastThenCloseActivity(String errorMsg) {
        if (errorLoadingLinesToast != null) {
            errorLoadingLinesToast.setText(errorMsg);
        } else {
            errorLoadingLinesToast = Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG);
        }
        errorLoadingLinesToast.show();
        getActivity().finish();
    }

    /**
     * Maps the recognizer's rejection code to a message: 1 tooLoud, 2 and 6 tooQuiet, 3 poorSnr, 4
     * junkNoise, 5 emptyFile. Code 0 and unknown codes give the network message when offline and
     * defaultRecognizerError otherwise.
     */
    private void showToastBasedOnRejectionCode(int rejectionCode) {
        String errorMsg, tooQuiet = this.tooQuiet;
        switch (rejectionCode) {
            case 0:
            default:
                if (!NetworkHelper.verifyConnection(getActivity())) {
                    errorMsg = getString(R.string.no_network_chenk_setting);
                } else {
                    errorMsg = defaultRecognizerError;
                }
                break;
            case 1:
                errorMsg = tooLoud;
                break;
            case 2:
            case 6:
                errorMsg = tooQuiet;
                break;
            case 3:
                errorMsg = poorSnr;
                break;
            case 4:
                errorMsg = junkNoise;
                break;
            case 5:
                errorMsg = emptyFile;
        }
        toastMessage(errorMsg);
    }

    /**
     * Collects the statistics the post-roll shows for the current mode.
     * ProgressUtil.computeProgress runs before the cached dialog progress is read, and the dialog
     * and an allActivitiesCompleted flag are stored first. A mode counts as completed if its
     * stored status is COMPLETED or its counted lines equal the line count. If that completion is
     * new, a completion event is queued as a side effect.
     */
    private Bundle constructPostRollBundle() {
        Bundle b = new Bundle();
        int numberOfFeaturedWords = 0;
        int lineCount = 0;
        int numberOfLinesLearned = 0;
        int numberOfSpokenLines = 0;
        double score = 0;
        int numberOfLearnedWords = 0;
        int numberOfLinesWatched = 0;
        boolean featuredLinesOnly;
        boolean activityCompleted = false;
        List<EcLine> ecLines;
        EcDialogProgress ecDialogProgress = null;
        ProgressUtil.computeProgress(getActivity(), ecDialog, courseId);
        final EcProgressManager ecProgressManager = EcProgressManager.getInstance();
        try {
            ecDialogProgress = ecProgressManager.loadDialogProgressFromCache(getActivity(), ecDialog);
            if (ecDialogProgress != null && ecDialogProgress.getProgressStatus() == EcConstants.ProgressStatus.COMPLETED.getValue()) {
                b.putBoolean("allActivitiesCompleted", true);
                b.putSerializable("ecdialog", ecDialog);
            } else {
                b.putBoolean("allActivitiesCompleted", false);
                b.putSerializable("ecdialog", ecDialog);
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
        // Watch counts watched lines whose status is COMPLETED. Without watch progress the count
        // stays 0 and the completed flag false.
        if (activityType == EcConstants.ActivityType.DIALOG_WATCH) {
            lineCount = getLineCount();
            if (ecDialogProgress != null && ecDialogProgress.getWatchActivityProgress() != null) {
                if (ecDialogProgress.getWatchActivityProgress().getProgressStatus() ==
                        EcConstants.ProgressStatus.COMPLETED.getValue()) {
                    activityCompleted = true;
                } else {
                    activityCompleted = false;
                }
                if (ecDialogProgress.getWatchActivityProgress().getWatchedLines() != null) {
                    List<EcWatchedLine> ecWatchedLines = ecDialogProgress.getWatchActivityProgress().getWatchedLines();
                    for (EcWatchedLine ecWatchedLine : ecWatchedLines) {
                        if (ecWatchedLine.getProgressStatus() ==
                                EcConstants.ProgressStatus.COMPLETED.getValue()) {
                            numberOfLinesWatched++;
                        }
                    }
                }
                if (!activityCompleted) {
                    if (numberOfLinesWatched == lineCount) {
                        activityCompleted = true;
                    } else {
                        activityCompleted = false;
                    }
                }
            }
            b.putInt("numberOfLinesWatched", numberOfLinesWatched);
        } else if (activityType == EcConstants.ActivityType.DIALOG_LEARN) {
            // Learn counts only entries whose line is in getLines(). Among them, completed lines
            // add to numberOfLinesLearned, and every CORRECT word adds to numberOfLearnedWords.
            lineCount = getLineCount();
            if (ecDialogProgress != null && ecDialogProgress.getLearnActivityProgress() != null) {
                if (ecDialogProgress.getLearnActivityProgress().getProgressStatus() ==
                        EcConstants.ProgressStatus.COMPLETED.getValue()) {
                    activityCompleted = true;
                } else {
                    activityCompleted = false;
                }
                if (ecDialogProgress.getLearnActivityProgress().getLearnedLines() != null) {
                    List<EcLearnedLine> ecLearnedLines = ecDialogProgress.getLearnActivityProgress().getLearnedLines();
                    for (EcLearnedLine ecLearnedLine : ecLearnedLines) {
                        boolean isAFeaturedLine = false;
                        for (EcLine line : getLines()) {
                            if (line.getLineId() == ecLearnedLine.getLineId()) {
                                isAFeaturedLine = true;
                                break;
                            }
                        }
                        if (isAFeaturedLine) {
                            if (ecLearnedLine.getProgressStatus() ==
                                    EcConstants.ProgressStatus.COMPLETED.getValue()) {
                                numberOfLinesLearned++;
                            }
                            List<EcLearnedWord> ecLearnedWords = ecLearnedLine.getLearnedWords();
                            if (ecLearnedWords != null) {
                                for (EcLearnedWord ecLearnedWord : ecLearnedWords) {
                                    if (ecLearnedWord != null) {
                                        if (ecLearnedWord.getState() == EcConstants.LearnedWordState.CORRECT.getValue()) {
                                            numberOfLearnedWords++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (!activityCompleted) {
                    if (numberOfLinesLearned == lineCount) {
                        activityCompleted = true;
                    } else {
                        activityCompleted = false;
                    }
                }
            }
            b.putInt("numberOfLearnedWords", numberOfLearnedWords);
            b.putInt("numberOfLinesLearned", numberOfLinesLearned);
        } else {
            // Speak: with the featured-lines-only preference, an entry counts only if its line is
            // in getLines(). Each counted line adds its points to score.
            featuredLinesOnly = new Preferences(getActivity()).getSpeakFeaturedLinesOnly();
            lineCount = getLineCount();
            b.putString("speakGrade", speakLetterGrade);
            if (ecDialogProgress != null && ecDialogProgress.getSpeakActivityProgress() != null) {
                if (ecDialogProgress.getSpeakActivityProgress().getProgressStatus() ==
                        EcConstants.ProgressStatus.COMPLETED.getValue()) {
                    activityCompleted = true;
                } else {
                    activityCompleted = false;
                }

                List<EcSpokenLine> ecSpokenLines = ecDialogProgress.getSpeakActivityProgress().getSpokenLines();
                for (EcSpokenLine ecSpokenLine : ecSpokenLines) {
                    if (ecDialogProgress.getSpeakActivityProgress().getSpokenLines() != null) {
                        boolean isAFeaturedLine = false;
                        if (featuredLinesOnly) {
                            for (EcLine line : getLines()) {
                                if (line.getLineId() == ecSpokenLine.getLineId()) {
                                    isAFeaturedLine = true;
                                    break;
                                }
                            }
                        }
                        if (isAFeaturedLine || !featuredLinesOnly) {
                            numberOfSpokenLines++;
                            score += ecSpokenLine.getPointsScore();
                        }
                    }
                }
                // For example, three lines with spoken entries for all three mark the activity
                // completed even if its stored status is not yet COMPLETED.
                if (!activityCompleted) {
                    if (numberOfSpokenLines == lineCount) {
                        activityCompleted = true;
                    } else {
                        activityCompleted = false;
                    }
                }
            }
            b.putInt("numberOfSpokenLines", numberOfSpokenLines);
        }
        b.putSerializable("activityType", activityType);
        b.putInt("totalNumberOfLines", lineCount);
        // Featured words are summed over getLines(): a line's general matches when there is no
        // course, its course list otherwise.
        ecLines = getLines();
        for (EcLine ecLine : ecLines) {
            if (courseId == -1) {
                numberOfFeaturedWords += ecLine.getLineFeaturedWordMatches().size();
            } else {
                numberOfFeaturedWords += ecLine.getCourseLineFeaturedWords(courseId).size();
            }

        }
        b.putInt("numberOfFeaturedWords", numberOfFeaturedWords);

        b.putBoolean("activityAllAlreadyCompleted", isDialogAlreadyCompleted);
        b.putBoolean("activityCompleted", activityCompleted);
        b.putBoolean("activityAlreadyCompleted", isCurrentActivityAlreadyCompleted);

        // Only a completion not already recorded queues an event. score becomes the average points
        // per line, so 90, 80 and 70 over three lines give 80. Outside speak mode score stays 0.
        if (activityCompleted && !isCurrentActivityAlreadyCompleted) {
            score = score / getLineCount();
            createCompleteActivityEvent(score);
        }
        return b;
    }

    /**
     * Plays the result feedback in timed steps. The grade views appear at once. On the next posted
     * frame the line icon and sound are chosen and started. At 1200 ms the accumulated grade's
     * background changes. At 1600 ms its text and the stored grade update, BAD shows the compare
     * button, and EcVideoSpeakResultPostAnimation is posted, which can open the post-roll.
     */
    private void startSpeakGradeAnimation(final String lineLetterGrade, final String accumulatedLetterGrade,
                                          final String state) {
        ecLineGrade.clearAnimation();
        ecSpeakGradeContainer.setVisibility(View.VISIBLE);
        ecAccumulatedLineGrade.setVisibility(View.VISIBLE);
        ecAccumulatedLineGradeBg.setVisibility(View.VISIBLE);

        getView().post(new Runnable() {
            int soundRawId = 0;

            @Override
            public void run() {
                // GOOD, OKAY and any other state map to the done, incomplete and failed icon and
                // sound.
                if (state.equalsIgnoreCase("GOOD")) {
                    ecLineGrade.setImageResource(R.drawable.ec_icon_speak_done);
                    soundRawId = R.raw.ec_sound_good;
                } else if (state.equalsIgnoreCase("OKAY")) {
                    ecLineGrade.setImageResource(R.drawable.ec_icon_speak_incomplete);
                    soundRawId = R.raw.ec_sound_ok;
                } else {
                    ecLineGrade.setImageResource(R.drawable.ec_icon_speak_failed);
                    soundRawId = R.raw.ec_sound_bad;
                }
                ecVideoPlayerView.setBackgroundColor(Color.TRANSPARENT);

                ecLineGrade.setVisibility(View.VISIBLE);

                ecLineGrade.bringToFront();

                Animation lineGradeAnimation = AnimationUtils
                        .loadAnimation(getActivity(), R.animator.speak_grade_animation);
                lineGradeAnimation.setAnimationListener(ecLineGradeAnimateListener);
                ecLineGrade.startAnimation(lineGradeAnimation);

                AssetFileDescriptor afd = getActivity().getResources().openRawResourceFd(soundRawId);
                // soundFxPlayer is reused, so it is reset before each new data source and then
                // prepared synchronously. An error only skips the sound.
                soundFxPlayer.reset();
                try {
                    soundFxPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    soundFxPlayer.prepare();
                    soundFxPlayer.start();
                    afd.close();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        ecAccumulatedLineGradeBg.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAccumulatedLineGradeBg(accumulatedLetterGrade);
            }
        }, 1200);
        ecAccumulatedLineGrade.postDelayed(new Runnable() {
            @Override
            public void run() {
                ecAccumulatedLineGrade.setText(accumulatedLetterGrade);
                speakLetterGrade = accumulatedLetterGrade;
                if (state.equalsIgnoreCase("BAD")) {
                    showCompareButton(true);
                }
                eventBus.post(new EcVideoSpeakResultPostAnimation(state));
            }
        }, 1600);
    }


    /**
     * Resets playback for a newly loaded dialog. Queued handler work, such as the watcher or a
     * delayed post-roll, is dropped; the index returns to -1; and the player counts as unprepared
     * until onPrepared. Speak mode rebuilds the accumulated grade from stored spoken lines; other
     * modes hide it.
     */
    private void setDefaults() {
        handler.removeCallbacksAndMessages(null);
        currentLineIndex = -1;
        mediaPlayerPrepared = false;
        if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
            try {
                EcActivityProgress activityProgress = EcProgressManager.getInstance()
                        .getDialogSpeakActivityProgress(getActivity(), ecDialog);
                if (activityProgress != null) {
                    if (activityProgress.getSpokenLines().size() > 0) {
                        List<EcSpokenLine> lines = activityProgress.getSpokenLines();
                        speakLetterGrade = letterGrade.getLetterGrade(SpeakScoreUtil.getDialogSpeakScore(lines));
                        ecAccumulatedLineGrade.setText(speakLetterGrade);
                        setAccumulatedLineGradeBg(speakLetterGrade);
                        ecAccumulatedLineGrade.setVisibility(View.VISIBLE);
                        ecSpeakGradeContainer.setVisibility(View.VISIBLE);
                    }
                }
            } catch (EcException e) {
                e.printStackTrace();
            }
        } else {
            ecAccumulatedLineGrade.setVisibility(View.GONE);
            ecSpeakGradeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: A and B+ are tested before B. So B+ is green, B, B- and C are yellow, and
     * anything else is red.
     */
    private void setAccumulatedLineGradeBg(String speakLetterGrade) {
        if (speakLetterGrade.startsWith("A") || speakLetterGrade.startsWith("B+")) {
            ecAccumulatedLineGradeBg.setImageResource(R.drawable.ec_grade_bg_green);
        } else if (speakLetterGrade.startsWith("B") || speakLetterGrade.startsWith("C")) {
            ecAccumulatedLineGradeBg.setImageResource(R.drawable.ec_grade_bg_yellow);
        } else {
            ecAccumulatedLineGradeBg.setImageResource(R.drawable.ec_grade_bg_red);
        }
    }


    private void playNextLineAndPostNextLineEventOrPostVideoEndEvent() {
        try {
            if (!playNextLine()) {
                eventBus.post(new EcVideoEndEvent());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tag 2 moves on to the next line; other tags are ignored here.
     */
    public void onEventMainThread(OpenWordDetail next) {
        if (next.getTag() == 2) {
            playNextLineAndPostNextLineEventOrPostVideoEndEvent();
        }
    }

    /**
     * Stores the target minus one because playNextLine increments before playing; setNextLine(0)
     * gives -1, the same as a fresh start.
     */
    private void setNextLine(int nextLine) {
        currentLineIndex = nextLine - 1;
    }


    /**
     * Advances to the next line and plays it from its padded cue start. Before the player is
     * prepared it only sets callPlayNextLineOnPrepared and returns true. At the last line it does
     * nothing and returns true. It returns false when the line it started is the last one, or when
     * the line lookup fails.
     */
    private boolean playNextLine() {
        boolean hasPlayed = true;
        if (mediaPlayerPrepared) {
            try {
                if (getLineCount() - 1 > currentLineIndex) {
                    incrementCurrentLineIndex();
                    if (!hasNextLine()) {
                        hasPlayed = false;
                    }
                    eventBus.post(new EcVideoPlayNextLineEvent(getCurrentLine(), getCurrentLineIndex()));
                    // Starting a new line closes word detail and re-arms the cue-start
                    // notification before the seek.
                    EventBus.getDefault().post(new EcWordDetailHideEvent());
                    notYetNotifiedForCueStart = true;
                    playVideoStartOnPosition(getCurrentLinePaddedCueStart());
                }
            } catch (EcException e) {
                e.printStackTrace();
                hasPlayed = false;
            }
        } else {
            callPlayNextLineOnPrepared = true;
        }

        return hasPlayed;
    }

    private int getCurrentLinePaddedCueStart() {
        // Start a little before the line: 750 ms early, or less when the gap
        // after the previous line is shorter than that.
        int cueStart = 0;
        try {
            cueStart = getCurrentLineCueStart();
        } catch (EcException e) {
            e.printStackTrace();
        }
        final int paddedCueStart = cueStart - 750;
        final int prevLineEndAndStartLength = cueStart - getPrevLineEnd();
        int padding = cueStart;
        // Worked cases: a cue start of 10000 with the previous line ending at 8000 leaves a 2000
        // ms gap and starts at 9250. A previous end of 9600 leaves 400 ms and starts at 10000 -
        // 200 = 9800. The first line has no previous end and starts exactly at its cue.
        if (getPrevLineEnd() > 0) {
            if (prevLineEndAndStartLength > 750) {
                padding = paddedCueStart;
            } else {
                // pad beginning of line half of the start of the line and end of previous line length
                padding = (int) (cueStart - prevLineEndAndStartLength * 0.5);
            }
        }
        // A negative result falls back to the unpadded cue start.
        if (padding < 0) {
            padding = cueStart;
        }
        return padding;
    }

    /**
     * Cue end of the line before the current one. For the first line, an index of -1 or an empty
     * list it returns 0, which turns off padding.
     */
    private int getPrevLineEnd() {
        int prevLineEnd = 0;
        if (getCurrentLineIndex() > 0 && getLines().size() != 0) {
            prevLineEnd = (getLines().get(getLines().indexOf(
                    getLines().get(getCurrentLineIndex())) - 1).getCueEnd());
        }
        return prevLineEnd;
    }

    /**
     * Line list for the mode. Watch uses all lines. Learn uses featured lines: the course's list,
     * unless there is no course or that list is empty. Speak follows the learn rule only when the
     * featured-lines-only preference is set, and uses all lines otherwise. A missing list becomes
     * an empty one, so callers never get null.
     */
    private List<EcLine> getLines() {
        List<EcLine> lines = null;
        switch (activityType) {
            case DIALOG_WATCH:
                lines = ecDialog.getLines();
                break;
            case DIALOG_LEARN:
                if (courseId == -1 || ecDialog.getCourseFeaturedLines(courseId).isEmpty()) {
                    lines = ecDialog.getFeaturedLines();
                } else {
                    lines = ecDialog.getCourseFeaturedLines(courseId);
                }
                break;
            case DIALOG_SPEAK:
                if (pref.getSpeakFeaturedLinesOnly()) {
                    if (courseId == -1 || ecDialog.getCourseFeaturedLines(courseId).isEmpty()) {
                        lines = ecDialog.getFeaturedLines();
                    } else {
                        lines = ecDialog.getCourseFeaturedLines(courseId);
                    }
                } else {
                    lines = ecDialog.getLines();
                }
                break;
            default:
                Log.w(EcVideoPlayerFragment.class.getSimpleName(), "Unrecognized activity type: " + activityType);
                break;
        }
        if (lines == null) {
            Log.w(EcVideoPlayerFragment.class.getSimpleName(), "lines is null value changing to empty list.");
            lines = Collections.emptyList();
        }
        return lines;
    }

    /**
     * Pauses, seeks when the position differs and the view can seek both ways, then starts; with
     * the close-caption flag set it shows the play button instead. If a seek is running,
     * startVideo waits for onSeekComplete.
     */
    private void playVideoStartOnPosition(int startPosition) {
        pauseVideo();
        if (ecVideoPlayerView.getCurrentPosition() != startPosition) {
            if (ecVideoPlayerView.canSeekBackward() && ecVideoPlayerView.canSeekForward()) {
                playerSeekTo(startPosition);
            }
        }

        if (!MyECActivityMgr.isIs_CloseCaption()) {
            startVideo();
        } else {
            showPlayButton(true);
        }
    }

    /**
     * Turns a null line into an EcException, so callers handle a single error type.
     */
    private int getCurrentLineCueStart() throws EcException {
        EcLine line = getCurrentLine();
        if (line == null) {
            throw new EcException(EcException.Code.ASSERT, "Retrieved a null line for getCurrentLine()");
        }
        return line.getCueStart();
    }

    private void incrementCurrentLineIndex() {
        currentLineIndex += 1;
    }

    /**
     * With the index at -1 and one line this is true; at the last index it is false.
     */
    private boolean hasNextLine() {
        return currentLineIndex + 1 < getLineCount();
    }

    /**
     * Counts the mode's line list, so the count changes with the course and the featured-lines
     * preference.
     */
    private int getLineCount() {
        return getLines().size();
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
        String videoPath = AssetManager.getInstance()
                .getOrCreateCache(AssetManager.createCacheIdForVideo(ecDialog), videoUri);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoPath = videoPath.replace("file://", "");
        }
        ecVideoPlayerView.setVideoURI(Uri.parse(videoPath));
        videoFromCache = !videoPath.equalsIgnoreCase(videoUri);

    }

    public String getVideoUri() {
        return videoUri;
    }

    /**
     * Public entry point for starting playback; it does the same as startVideo.
     */
    public void playVideo() {
        startVideo();
    }

    /**
     * Marks the reload task canceled, so a reload that finishes later leaves the destroyed
     * fragment alone, then releases the sound player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        videoState = VIDEO_STATE.STOP;
        if (retryloadDialogTask != null) {
            retryloadDialogTask.setCanceled(true);
        }
        if (soundFxPlayer != null) {
            soundFxPlayer.release();
            soundFxPlayer = null;
        }

    }

    /**
     * Runs after the views are injected. It creates the two handlers on the main thread, registers
     * the fragment as the VideoView's prepared, completion and error listener, builds the
     * recorder, and prepares the sound player and letter grades. A recorder failure asks the host
     * to finish with an error message.
     */
    @AfterViews
    public void initialize() {
        handler = new Handler();
        timerHandler = new Handler();
        pref = new Preferences(getActivity());

        ecVideoPlayerView.setOnPreparedListener(this);
        ecVideoPlayerView.setOnCompletionListener(this);
        ecVideoPlayerView.setOnErrorListener(this);
        try {
            initializeRecorder();
        } catch (EcException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new EcVideoPlayerFragmentFinishEvent(getString(R.string.whoops_there_was_a_problem)));
        }
        soundFxPlayer = new MediaPlayer();
        letterGrade = new LetterGrade();
        letterGrade.init(getActivity());
        postRollHandler = new Handler();
    }

    /**
     * Uses account id 0 when login is disabled. Otherwise a missing activity or active login
     * throws, and initialize turns that into a finish event. The id is cast to int for the
     * recorder.
     */
    private void initializeRecorder() throws EcException {
        long accountId = 0;
        if (!Config.getDisableLogin(getActivity())) {
            EcLogin ecLogin = EcAccountManager.getInstance().getActiveLogin(getActivity());
            if (getActivity() == null || ecLogin == null) {
                throw new EcException(EcException.Code.UNHANDLED, "Null Pointer on ecLogin.");
            }
            accountId = ecLogin.getAccountId();
        }
        audioRecorder = new EcAudioRecorder(Config.getRecognizerUrl(getActivity()), (int) accountId,
                pref.getSiteLanguage());

    }


    /**
     * Speak mode also reports whether a saved recording exists for the line.
     */
    private void sendVideoLineEndEvent() {
        try {
            EcLine line = getCurrentLine();
            if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
                eventBus.post(new EcVideoLineEndEvent(line, getCurrentLineIndex(), hasAudio()));
            } else {
                eventBus.post(new EcVideoLineEndEvent(line, getCurrentLineIndex()));
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    private boolean isLastLine() {
        boolean retIsLastLine = false;
        try {
            EcLine lastLine = getLines().get(getLineCount() - 1);
            if (lastLine == getCurrentLine()) {
                retIsLastLine = true;
            } else {
                retIsLastLine = false;
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
        return retIsLastLine;
    }

    private int getCurrentLineIndex() {
        return currentLineIndex;
    }

    /**
     * Returns 0 if the line cannot be found.
     */
    private int getCurrentLineCueEnd() {
        int cueLineEnd = 0;
        try {
            cueLineEnd = getCurrentLine().getCueEnd();
        } catch (EcException e) {
            e.printStackTrace();
        }
        return cueLineEnd;
    }

    /**
     * During a seek it only sets callStartVideoOnSeekComplete. Otherwise it posts
     * EcVideoStartedEvent, starts the view if it is not playing, marks PLAYING and hides the
     * overlays. In both cases both polling runnables are scheduled and the close-caption flag is
     * cleared.
     */
    private void startVideo() {
        if (!onSeek) {
            try {
                eventBus.post(new EcVideoStartedEvent(
                        ecVideoPlayerView.getCurrentPosition(), getCurrentLine(),
                        getCurrentLineIndex()));
                callStartVideoOnSeekComplete = false;
                if (!ecVideoPlayerView.isPlaying()) {
                    ecVideoPlayerView.start();
                }
                videoState = VIDEO_STATE.PLAYING;
                hideOverlayedButtons();
            } catch (EcException e) {
                e.printStackTrace();
            }
        } else {
            callStartVideoOnSeekComplete = true;
        }
        timerHandler.postDelayed(timerTic, VIDEO_WATCHER_TIMEOUT_MSEC);
        handler.postDelayed(videoPositionWatcher, VIDEO_WATCHER_TIMEOUT_MSEC);
        MyECActivityMgr.setIs_CloseCaption(false);
    }

    /**
     * Hides every overlay over the video; the start container may still be null.
     */
    private void hideOverlayedButtons() {
        showPlayButton(false);
        showStartRecordButton(false);
        showStopRecordButton(false);
        showCompareButton(false);
        showComparePlayingProgress(false);
        showLearnNextButton(false);
        showLearnSlowSpeakButton(false);
        if (ecVideoPlayerStartVideoContainer != null) {
            showStartVideoButton(false);
        }
    }

    /**
     * Acts only when the state is PLAYING and the view can pause. EcVideoPausedEvent carries the
     * position from before the pause. If the line lookup fails, the video keeps playing.
     */
    private void pauseVideo() {
        if (isVideoOnPlay() && ecVideoPlayerView.canPause()) {
            try {
                eventBus.post(new EcVideoPausedEvent(ecVideoPlayerView.getCurrentPosition(), getCurrentLine()));
                ecVideoPlayerView.pause();
                videoState = VIDEO_STATE.PAUSED;
            } catch (EcException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps an out-of-range index, including -1, in an EcException; an unknown activity type
     * throws as well.
     */
    private synchronized EcLine getCurrentLine() throws EcException {
        EcLine line;
        try {
            switch (activityType) {
                case DIALOG_WATCH:
                    line = getLines().get(getCurrentLineIndex());
                    break;
                case DIALOG_LEARN:
                    line = getLines().get(getCurrentLineIndex());
                    break;
                case DIALOG_SPEAK:
                    line = getLines().get(getCurrentLineIndex());
                    break;
                default:
                    throw new EcException(EcException.Code.ASSERT, "Invalid activity type: " + activityType);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new EcException(EcException.Code.ASSERT, "Invalid current line index.", e);
        } catch (IndexOutOfBoundsException e) {
            throw new EcException(EcException.Code.ASSERT, "Invalid current line index.", e);
        }
        return line;
    }

    /**
     * Keeps the saved bundle for the next update event and marks that event as the first after
     * creation.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        isFromCreate = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        timeOnTaskStopWatch.start();
    }

    /**
     * True while a dialog tagged POST_ROLL_DIALOG_TAG is attached.
     */
    private boolean isPostRollVisible() {
        return getFragmentManager().findFragmentByTag(POST_ROLL_DIALOG_TAG) != null;
    }

    /**
     * Drops deferred starts, pauses playback, and remembers the position so the ready handler can
     * seek back to it. It also cancels recording and pauses the time-on-task stopwatch.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (ecDialog != null) {
            callPlayNextLineOnPrepared = false;
            callPlayNextLineOnPrepared = false;
            callStartVideoOnSeekComplete = false;
            pauseVideo();
            lastVideoPosition = ecVideoPlayerView.getCurrentPosition();
        }
        if (audioRecorder != null) {
            audioRecorder.stopRecording(true);
        }
        isFromCreate = false;
        timeOnTaskStopWatch.pause();
    }

    /**
     * Saves what the update handler needs after recreation; the start-button visibility is saved
     * as well.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(VIDEO_URI_KEY, videoUri);
        outState.putInt(VIDEO_CURRENT_POSITION_KEY, ecVideoPlayerView.getCurrentPosition());
        outState.putSerializable(VIDEO_STATE_KEY, videoState);
        outState.putInt(CURRENT_LINE_INDEX_KEY, currentLineIndex);
        outState.putSerializable(ACTIVITY_TYPE_KEY, activityType);
        outState.putBoolean(VIDEO_PLAYER_START_BUTTON_VISIBLE_KEY, ecVideoPlayerStartVideoContainer.isShown());
        outState.putBoolean(WORD_DETAIL_SHOWING, isWordDetailShowing);
    }

    @Click(resName = "ecVideoPlayerContainer")
    public void videoContainerClicked() {
        videoClicked();
    }

    /**
     * A tap on the video, active only once the player is prepared. Playing pauses, shows the play
     * button and counts as a user pause. Paused with the play button visible resumes. Stopped
     * starts. In learn typing mode the tap dismisses the keyboard.
     */
    @Click(resName = "ecVideoPlayerView")
    public void videoClicked() {
        if (mediaPlayerPrepared) {
            if (isVideoOnPlay()) {
                pauseVideo();
                showPlayButton(true);
                isUserPause = true;
            } else if (isVideoOnPause() && ecVideoPlayerPlayButton.getVisibility() == View.VISIBLE) {
                isUserPause = false;
                startVideo();
            } else if (isVideoOnStop()) {
                isUserPause = false;
                playVideo();
            } else if (activityType == EcConstants.ActivityType.DIALOG_LEARN && isTypingMode) {
                EventBus.getDefault().post(new EcKeyboardDismissEvent());
            }
        }
    }

    /**
     * Showing the play button also hides the compare button.
     */
    private void showPlayButton(boolean show) {
        UITools.setVisibility(ecVideoPlayerPlayButton, show);
        UITools.setVisibility(ecVideoPlayerPlayButtonLabel, show);
        if (show) {
            showCompareButton(false);
        }
    }

    private void showLearnSlowSpeakButton(boolean show) {
        UITools.setVisibility(ecVideoPlayerSlowSpeak, show);
        UITools.setVisibility(ecVideoPlayerSlowSpeakLabel, show);
    }

    private void showLearnNextButton(boolean show) {
    }

    /**
     * Learn mode while paused: at the end of a line with another after it, the next line plays; at
     * the end of the last line the post-roll is triggered; otherwise playback resumes. An empty
     * list or an index past the end shows an error toast. In other modes playback resumes unless
     * the current line ends after the video's duration, in which case the play button is just
     * hidden.
     */
    @Click(resName = "ecVideoPlayerPlayButton")
    public void videoPlayButtonClicked() {
        if (activityType == EcConstants.ActivityType.DIALOG_LEARN && isVideoOnPause()) {
            if (getLines() != null && !getLines().isEmpty() && getLineCount() > getCurrentLineIndex()) {
                if (isTypingMode) {
                    EventBus.getDefault().post(new EcKeyboardDismissEvent());
                }
                EventBus.getDefault().post(new EcKeyboardHideEvent());
                if (isCurrentPositionOnLineEnd() && hasNextLine()) {
                    playNextLineAndPostNextLineEventOrPostVideoEndEvent();
                } else if (isCurrentPositionOnLineEnd() && !hasNextLine()) {
                    EventBus.getDefault().post(new EcVideoPostRollTriggerEvent(false));
                } else {
                    startVideo();
                }
            } else {
                toastMessage(whoopsThereWas_aProblem);
            }
        } else {
            try {
                if (!isVideoDurationIncorrect()) {
                    startVideo();
                    isUserPause = false;
                } else {
                    showPlayButton(false);
                }
            } catch (EcException e) {
                e.printStackTrace();
                toastMessage(whoopsThereWas_aProblem);
            }

        }
    }

    /**
     * A position up to 250 ms past the cue end still counts as inside the line: with a cue end of
     * 5000, 5200 gives false and 5300 gives true. An index at or beyond the line count is pulled
     * back to the last line and counts as the end.
     */
    private boolean isCurrentPositionOnLineEnd() {
        if (getCurrentLineIndex() >= getLineCount()) {
            currentLineIndex = getLineCount() - 1;
        } else if (getCurrentLineCueEnd() + 250 >= ecVideoPlayerView.getCurrentPosition()
                && (hasNextLine() || ecVideoPlayerView.getCurrentPosition() - getCurrentLineCueEnd() <= 250)) {
            return false;
        }
        return true;
    }

    /**
     * True from 80% through the line: a cue start of 2000 and end of 7000 give 6000. On the last
     * line, a position within 250 ms of that point, on either side, also counts.
     */
    private boolean isCurrentPositionOnAlmostLineEnd() {
        int cueStart = 0;
        try {
            cueStart = getCurrentLineCueStart();
        } catch (EcException e) {
            e.printStackTrace();
        }
        int currentPosition = ecVideoPlayerView.getCurrentPosition();

        int lineDuration80Percent = (int) ((getCurrentLineCueEnd() - cueStart) * 0.8 + cueStart);

        return lineDuration80Percent <= currentPosition
                || (!hasNextLine()
                && Math.abs(currentPosition - lineDuration80Percent) < VIDEO_WATCHER_TIMEOUT_MSEC);
    }

    /**
     * Replays the current line; unlike replayVideo it posts no end event.
     */
    @Click(resName = "ecVideoPlayerPlayAgainButton")
    public void playAgainButtonClicked() {
        setNextLine(getCurrentLineIndex());
        playNextLine();
    }

    @Click(resName = "ecVideoPlayerDoneButton")
    public void doneButtonClicked() {
    }


    /**
     * Recording needs a connection. The share button is hidden before the check either way.
     */
    @Click(resName = "ecVideoPlayerRecordButtonImage")
    public void recordButtonClicked() {
        UITools.hide(ec_share);
        UITools.hide(ec_share_label);
        if (!NetworkHelper.verifyConnection(getActivity())) {
            toastMessage(getString(R.string.no_network_chenk_setting));
        } else {
            clickRecord();
        }
    }

    /**
     * Receives a permission request result. Refusal offers to open the app's settings page;
     * success starts recording.
     */
    private PermissionUtils.PermissonListener mPermissonListener = new PermissionUtils.PermissonListener(){
        @Override
        public void onRequested(boolean success, String[] permissions, int[] grantResults) {
            Log.e("luyin PermissonListener", success+"");
            if(!success){
                new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getResources().getString(R.string.prompt))
                .setMessage(getActivity().getResources().getString(R.string.prompt_coce_permisson_record_audio_setting))
                .setPositiveButton(getActivity().getResources().getString(R.string.prompt_go_setting), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.showInstalledAppDetails(getActivity(), "com.dalvoto.honorstudy.huawei");
                    }
                }).setNegativeButton(getActivity().getResources().getString(R.string.ql_cacel),new DialogInterface.OnClickListener(){
                                                                                public void onClick(DialogInterface dialog, int whichButton){
                                                                                    return;
                                                                                }
                                                                            }).show();
            }else{
                clickRecord();
            }
        }
    };

    private void clickRecord(){
        Log.e("luyin PermissonListener", " 进入调用麦克风的代码");
        try {
            // Starts the recorder on the line's temp file, with a timeout from
            // getCurrentLineRecordTimeOut. On success the UI switches to recording and a
            // speed-tracking EcGaManager event starts. A false result or an exception shows
            // defaultRecognizerError. The Start event after this block is sent in either case.
            if (audioRecorder.start(getAudioFile(true), ecDialog.getDialogId().intValue(),
                    getCurrentLine(), System.currentTimeMillis(), pref.getSiteLanguage(), getCurrentLineRecordTimeOut())) {
                eventBus.post(new EcRecordStartButtonClickedEvent());
                hideOverlayedButtons();
                showStartRecordButton(false);
                showStopRecordButton(true);
                UITools.show(ecSpeakGradeContainer);
                UITools.show(ecAccumulatedLineGrade);
                EcGaManager.getInstance().startSpeedGaTrackingEvent("timeToGetSpeechFeedBack", "RecognitionRequest",
                        EcGaEventsUtil.getGaRecordLineEvent(getActivity(), ecDialog.getDialogId(),
                                getCurrentLine().getLineId(), "RecordLine"));
            } else {
                toastMessage(defaultRecognizerError);
            }
        } catch (EcException | IllegalStateException e1) {
            toastMessage(defaultRecognizerError);
        }

        try {
            EcGaManager.getInstance().sendGaEvent("Player", "Player", "RecordLine",
                    EcGaEventsUtil.getGaRecordLineEvent(getActivity(), ecDialog.getDialogId(),
                            getCurrentLine().getLineId(), "Start"), EcGaEventsUtil.getGaEventTimeStamp());

        } catch (EcException e) {
            e.printStackTrace();
        }
    }
    @UiThread
    public void toastMessage(String message) {
        final Toast t = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        final Rect bounds = new Rect();

        ecAccumulatedLineGrade.getPaint().getTextBounds(message, 0, message.length(), bounds);
        int centerWidth = (int) ((getView().getWidth() / 2) - Math.abs((bounds.width() * 0.7)) / 2);
        t.setGravity(Gravity.BOTTOM | Gravity.LEFT, centerWidth, 0);
        t.show();
    }


    /**
     * Three times the line length, capped at 20 s: a 4000 ms line gets 12000 ms, and an 8000 ms
     * line gets 20000 instead of 24000. A failed lookup gives 0.
     */
    private int getCurrentLineRecordTimeOut() {
        int totMsec = getCurrentLineLength() * 3;
        if (totMsec > 20 * 1000) {
            totMsec = 20 * 1000;
        }
        return totMsec;
    }

    private int getCurrentLineLength() {
        int lineLength = 0;
        try {
            EcLine line = getCurrentLine();
            lineLength = (line.getCueEnd() - line.getCueStart());
        } catch (EcException e) {
            e.printStackTrace();
        }
        return lineLength;
    }

    /**
     * Recording path is <cache dir>/speakmode/<lineId>.raw, with .temp added while recording; the
     * directory is created if missing. Throws when there is no context or current line.
     */
    public File getAudioFile(boolean temp) throws EcException {
        Context context = getActivity();
        if (context == null) {
            throw new EcException(EcException.Code.ASSERT, "No usable context.");
        }
        File dir = new File(context.getCacheDir() + File.separator + "speakmode");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(context.getCacheDir() + File.separator + "speakmode" + File.separator + getCurrentLine().getLineId()
                + ".raw" + (temp ? ".temp" : ""));
    }


    /**
     * Acts only while recording: it stops the recorder, reports the stop, and shows a
     * non-cancelable processing dialog until a recorder event or result closes it. The share
     * button comes back either way.
     */
    @Click(resName = "ecVideoPlayerStopRecordButtonImage")
    public void stopRecordButtonClicked() {
        UITools.show(ec_share);
        UITools.show(ec_share_label);
        if (audioRecorder.isRecording()) {
            audioRecorder.stopRecording(false);
            eventBus.post(new EcRecordStopButtonClickedEvent());
            showStopRecordButton(false);
            progressDialog = ProgressDialog.show(getActivity(), null,
                    getActivity().getResources().getString(R.string.processing_audio), true,
                    false);
            progressDialog.show();
        }
    }

    /**
     * A network error with tag 2 in speak mode replaces the processing dialog with a cancelable
     * one.
     */
    public void onEventMainThread(Net_Error event) {
        if (event.getTag() == 2) {
            if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = ProgressDialog.show(getActivity(), null,
                            getActivity().getResources().getString(R.string.processing_audio), true,
                            true);
                }
            }
        }
    }

    /**
     * Plays the whole saved recording (0 to -1) and sends the comparison as an EcGaManager event.
     */
    @Click(resName = "ecVideoPlayerCompareButtonImage")
    public void compareButtonClicked() {
        playAudio(0, -1);
        try {
            EcGaManager.getInstance().sendGaEvent("Player", "Player", "Select",
                    EcGaEventsUtil.getGaRecordLineEvent(getActivity(), ecDialog.getDialogId(), getCurrentLine().getLineId(), "SpeechComparison"), EcGaEventsUtil.getGaEventTimeStamp());
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays one word from the saved recording with 50 ms of padding on each side, clamping the
     * start at 0: 1200-1800 becomes 1150-1850, and a start of 30 becomes 0. An end of -1 passes
     * through unchanged. Its listener does nothing, so the compare UI is not touched.
     */
    private void playWordAudio(long startTime, long endTime) {
        if (hasAudio()) {
            if (startTime != 0) {
                startTime -= 50;
                if (startTime < 0) {
                    startTime = 0;
                }
            }
            try {
                if (endTime != -1) {
                    endTime += 50;
                }
                rawAudioPlayer = new RAWAudioPlayer(getAudioFile(false), new StatusListener() {
                    @Override
                    public void onError(String msg) {
                    }

                    @Override
                    public void onComplete(SpeakResult result) {
                    }

                    @Override
                    public void onCancel() {
                    }
                }, startTime, endTime);
                rawAudioPlayer.start();
            } catch (EcException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Uses the same padding as playWordAudio, but playback reports to comparePlayerStatusListener,
     * and the compare button gives way to the progress dialog. Without a saved recording nothing
     * happens.
     */
    public void playAudio(long startTime, long endTime) {
        if (hasAudio()) {
            if (startTime != 0) {
                startTime -= 50;
                if (startTime < 0) {
                    startTime = 0;
                }
            }
            try {
                if (endTime != -1) {
                    endTime += 50;
                }
                rawAudioPlayer = new RAWAudioPlayer(getAudioFile(false), comparePlayerStatusListener, startTime, endTime);
                rawAudioPlayer.start();
                showComparePlayingProgress(true);
                showCompareButton(false);

            } catch (EcException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also false when the path cannot be built.
     */
    public boolean hasAudio() {
        boolean foundAudio = false;
        try {
            foundAudio = getAudioFile(false).exists();
        } catch (EcException e) {
            e.printStackTrace();
        }
        return foundAudio;
    }

    /**
     * Resets the record overlay and, when showing it, picks a hint. With no spoken lines it uses
     * the first-time hint, and once any line is spoken the general one. If this line's earlier
     * recording is not good it says try again; if it is good there is no hint. The hint fades in
     * after 1000 ms.
     */
    @UiThread
    protected void showStartRecordButton(boolean show) {
        ecVideoPlayerRecordButtonLabel.clearAnimation();
        ecVideoPlayerRecordButton.clearAnimation();
        UITools.setVisibility(ecVideoPlayerRecordButton, show);
        UITools.setVisibility(ecVideoPlayerRecordButtonLabel, false);


        if (show) {
            String hint = getString(R.string.tap_and_speak_the_line);
            boolean showHint = true;
            try {
                EcActivityProgress activityProgress = EcProgressManager.getInstance()
                        .getDialogSpeakActivityProgress(getActivity(), ecDialog);
                if (activityProgress != null) {
                    if (activityProgress.getSpokenLines().size() > 0) {
                        hint = getString(R.string.speak_the_line);
                    }
                    for (EcSpokenLine spokenLine : activityProgress.getSpokenLines()) {
                        if (spokenLine.getLineId() == getCurrentLine().getLineId()) {
                            if (hasGoodRecording(spokenLine)) {
                                showHint = false;
                            } else {
                                hint = getString(R.string.try_again);
                            }
                            break;
                        }
                    }
                }
            } catch (EcException e) {
                e.printStackTrace();
            }
            ecVideoPlayerRecordButtonLabel.setText(hint);
            if (showHint && show) {
                UITools.setVisibility(ecVideoPlayerRecordButtonLabel, show);
                fade_in.setDuration(HINT_DURATION);
                fade_in.setStartOffset(1000);
                ecVideoPlayerRecordButtonLabel.startAnimation(fade_in);
            }
        }
    }

    /**
     * While the container is unbound, this retries every 50 ms through handler and looks the view
     * up by id in the meantime, attaching the start click.
     */
    @UiThread
    protected void showStartVideoButton(final boolean show) {
        if (ecVideoPlayerStartVideoContainer != null) {
            UITools.setVisibility(ecVideoPlayerStartVideoContainer, show);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showStartVideoButton(show);
                }
            }, 50);
        }
        if (ecVideoPlayerStartVideoContainer == null) {
            setEcVideoPlayerStartVideoContainer();
        }
    }

    private void setEcVideoPlayerStartVideoContainer() {
        if (ecVideoPlayerStartVideoContainer == null) {
            ecVideoPlayerStartVideoContainer = (FrameLayout) getView().findViewById(R.id.ecVideoPlayerStartVideoContainer);
            if (ecVideoPlayerStartVideoContainer != null) {
                ecVideoPlayerStartVideoContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onStartVideoClick();
                    }
                });
            }
        }
    }

    /**
     * The stop label fades in over 2 s after 1.5 times the line length, so a 4000 ms line shows it
     * after 6000 ms; fill-after keeps it visible afterwards.
     */
    @UiThread
    protected void showStopRecordButton(boolean show) {
        ecVideoPlayerStopRecordButton.clearAnimation();
        ecVideoPlayerStopRecordButtonLabel.clearAnimation();
        UITools.setVisibility(ecVideoPlayerStopRecordButton, show);
        UITools.setVisibility(ecVideoPlayerStopRecordButtonLabel, show);
        if (show) {
            UITools.show(ecVideoPlayerStopRecordButtonLabel);
            fade_in.setDuration(2000);
            fade_in.setStartOffset((long) (getCurrentLineLength() * 1.5));
            fade_in.setFillAfter(true);
            ecVideoPlayerStopRecordButtonLabel.startAnimation(fade_in);
        }
    }

    /**
     * Each time the button is shown, its label fades in after 1000 ms.
     */
    @UiThread
    protected void showCompareButton(boolean show) {
        ecVideoPlayerCompareButton.clearAnimation();
        ecVideoPlayerCompareButtonLabel.clearAnimation();
        UITools.setVisibility(ecVideoPlayerCompareButton, show);
        UITools.setVisibility(ecVideoPlayerCompareButtonLabel, false);
        if (show) {
            UITools.setVisibility(ecVideoPlayerCompareButtonLabel, show);
            fade_in.setDuration(HINT_DURATION);
            fade_in.setStartOffset(1000);
            ecVideoPlayerCompareButtonLabel.startAnimation(fade_in);
        }
    }

    private void showVideoSpinner(boolean show) {
        UITools.setVisibility(ecVideoPlayerLoadingContainer, show);
    }

    /**
     * Credits lines the video cannot reach. Lines ending within the duration are kept. The rest
     * are cut lines, plus the last kept line if its watch status is only STARTED. If every
     * remaining kept line has progress, a line-end event is posted for each cut line. For example,
     * with a duration of 60000 and line ends of 20000, 45000 and 65000, the third line is cut, and
     * the second joins it if it is only started.
     */
    private void forceCompleteWatchMode() {
        List<EcLine> ecLines = getLines();
        List<EcLine> tempLines = new ArrayList<>();
        List<EcLine> linesBeforeVideoCut = new ArrayList<>();
        boolean incompleteProgress = false, islastLineStarted = false;

        ProgressUtil.computeProgress(getActivity(), ecDialog);
        for (EcLine ecLine : ecLines) {
            if (ecLine.getCueEnd() < ecVideoPlayerView.getDuration()){
                linesBeforeVideoCut.add(ecLine);
            } else {
                tempLines.add(ecLine);
            }
        }

        if (!linesBeforeVideoCut.isEmpty()) {
            EcLine lastLineBeforeVideoCut = linesBeforeVideoCut.get(linesBeforeVideoCut.size() - 1);
            try {
                EcActivityProgress progress = EcProgressManager.getInstance()
                        .getDialogWatchActivityProgress(getActivity(), ecDialog);
                if (progress != null) {
                    for (EcWatchedLine watchedLine : progress.getWatchedLines()) {
                        if (watchedLine.getLineId() == lastLineBeforeVideoCut.getLineId() &&
                                watchedLine.getProgressStatus() == EcConstants.ProgressStatus.STARTED.getValue()) {
                            islastLineStarted = true;
                            break;
                        }
                    }
                }
                if (islastLineStarted) {
                    tempLines.add(lastLineBeforeVideoCut);
                    linesBeforeVideoCut.remove(lastLineBeforeVideoCut);
                }
            } catch (EcException e) {
                e.printStackTrace();
            }
        }
        for (EcLine lineBeforeCut : linesBeforeVideoCut) {
            if (!hasProgress(lineBeforeCut)) {
                incompleteProgress = true;
                break;
            }
        }
        if (!incompleteProgress) {
            for (EcLine cutLines : tempLines)
                eventBus.post(new EcVideoLineEndEvent(cutLines));
        }
    }

    /**
     * Posts the end event. Outside speak mode, a watch dialog whose last line ends past the
     * duration first gets its unreachable lines credited, then the post-roll opens at once.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        eventBus.post(new EcVideoEndEvent());
        if (activityType != EcConstants.ActivityType.DIALOG_SPEAK) {
            if (activityType == EcConstants.ActivityType.DIALOG_WATCH && getLines().size() != 0) {
                EcLine lastLine = getLines().get(getLineCount() - 1);
                if (lastLine.getCueEnd() > ecVideoPlayerView.getDuration()) {
                    forceCompleteWatchMode();
                }
            }
            eventBus.post(new EcVideoPostRollTriggerEvent(false));
        }
    }

    /**
     * The seek listener is attached here through the MediaPlayer. A deferred playNextLine runs
     * before the deferred seek; if playNextLine starts its own seek, onSeek is set and
     * playerSeekTo ignores the saved position. The duration is then posted and the load is
     * reported as Success.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setOnSeekCompleteListener(this);
        showVideoSpinner(false);
        mediaPlayerPrepared = true;
        EcGaManager.getInstance().stopSpeedGaTrackingEvent("timeWhenVideoStarts");
        if (callPlayNextLineOnPrepared) {
            callPlayNextLineOnPrepared = false;
            playNextLine();
        }
        if (callSeekAfterVideoOnPrepared) {
            callSeekAfterVideoOnPrepared = false;
            playerSeekTo(callSeekToMs);
        }
        EventBus.getDefault().post(new EcVideoStatusUpdateDialogEndTimeDurationEvent(mp.getDuration()));
        sendGaEvent("Success");

    }

    /**
     * Returning true marks the error as handled, so VideoView shows no default dialog. A streamed
     * video shows the loading-error dialog when online, or a toast when offline. A cached video
     * has its cache entry removed and the same URI set again on the next handler turn.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        EcGaManager.getInstance().cancelSpeedGaTrackingEvent("timeWhenVideoStarts");
        if (!videoFromCache) {
            boolean is_network = NetworkHelper.verifyConnection(getActivity());
            if (is_network) {
                showVideoLoadingErrorDialog();
            } else {
                Toast.makeText(getActivity(), R.string.no_network_chenk_setting, Toast.LENGTH_SHORT).show();
            }

        } else {
            if (getActivity() != null) {
                AssetManager.getInstance().removeCache(AssetManager.createCacheIdForVideo(ecDialog), ecDialog.getVideoUrl());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setVideoUri(videoUri);
                    }
                });
            }
        }
        sendGaEvent("Error");
        return true;
    }

    /**
     * Clears the seek flag and runs a start that startVideo deferred, unless the user had paused.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        onSeek = false;
        if (callStartVideoOnSeekComplete && !isUserPause) {
            startVideo();
        }
    }

    /**
     * Seeks when prepared and not already seeking. Before preparation it saves the target for
     * onPrepared. A seek requested while another is running is dropped.
     */
    public void playerSeekTo(int msec) {
        try {
            if (mediaPlayerPrepared && !onSeek) {
                ecVideoPlayerView.seekTo(msec);
                onSeek = true;
            } else if (!mediaPlayerPrepared) {
                callSeekAfterVideoOnPrepared = true;
                onSeek = false;
                callSeekToMs = msec;
            }
        } catch (Exception e) {
            throw new RuntimeException(new Exception("anr"));
        }

    }

    private void pauseVideoAndShowPlayButton() {
        pauseVideo();
        showPlayButton(true);
    }

    /**
     * Creates the playback dialog once and shows it. Hiding dismisses it and forgets it, so the
     * next show creates a fresh one.
     */
    private void showComparePlayingProgress(boolean show) {
        if (show) {
            if (myprogressDialog == null) {
                myprogressDialog = CustomProgressDialog.createDialog(getActivity());
                myprogressDialog.setMessage(getActivity().getResources().getString(R.string.playing_your_speech));
                myprogressDialog.show();
            }
        } else {
            if (myprogressDialog != null) {
                myprogressDialog.dismiss();
                myprogressDialog = null;
            }
        }
    }

    private void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Starts the pending line and hides the start overlay.
     */
    @Click(resName = "ecVideoPlayerStartVideo")
    public void onStartVideoClick() {
        playNextLineAndPostNextLineEventOrPostVideoEndEvent();
        showStartVideoButton(false);
    }

    /**
     * True when the current line's cue end lies past the video's duration, for example 65000
     * against 60000. An index of -1 gives false; a null activity type or an unknown line throws.
     */
    private boolean isVideoDurationIncorrect() throws EcException {
        boolean isVideoDurationIncorrect = false;
        if (activityType == null) {
            throw new EcException(EcException.Code.UNHANDLED, "ActivityType must not be null at this point");
        }
        if (getCurrentLineIndex() != -1 && getCurrentLine() != null && ecVideoPlayerView != null) {
            isVideoDurationIncorrect = getCurrentLine().getCueEnd() > ecVideoPlayerView.getDuration();
        }
        return isVideoDurationIncorrect;
    }

    /**
     * In speak mode a line that extends past the video's end cannot reach its end in the watcher,
     * so timerTic calls this instead. It shows the record button, and after the last line it posts
     * the end event.
     */
    private void speakModeHandlingIfVideoDurationIsIncorrect() {
        try {
            if (isVideoDurationIncorrect()) {
                showStartRecordButton(true);
                if (!hasNextLine()) {
                    eventBus.post(new EcVideoEndEvent());
                }
            }
        } catch (EcException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.whoops_there_was_a_problem), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the spinner before showing the retry dialog.
     */
    private void showVideoLoadingErrorDialog() {
        showVideoSpinner(false);
        EcErrorVideoLoadingDialogFragment videoError = new EcErrorVideoLoadingDialogFragment();
        videoError.show(getActivity().getSupportFragmentManager(), VIDEO_LOADING_ERROR_TAG);
    }

    /**
     * Sends a VideoLoad event with the result code; skipped until a dialog is set.
     */
    private void sendGaEvent(String code) {
        if (ecDialog != null) {
            EcGaManager.getInstance()
                    .sendGaEvent(getActivity().getClass().getSimpleName(), "Player", "VideoLoad",
                            EcGaEventsUtil
                                    .getGaVideoLoadEvent(ecDialog, EcGaEventsUtil.getPlayerVersion(getActivity()),
                                            NetworkHelper.getConnectivityType(getActivity()), code),
                            EcGaEventsUtil.getGaEventTimeStamp());
        }
    }

    public void onEventMainThread(EcKeyboardHideEvent event) {
        isTypingMode = false;
    }

    public void onEventMainThread(EcTranscriptMoveEvent event) {
        isTypingMode = true;
    }

    /**
     * Reloads the current dialog by id on a worker thread. The result is applied on the UI thread
     * unless onDestroy has marked the task canceled.
     */
    private class RetryLoadDialogAsyncTask extends AsyncTask<Long, Void, EcResult<EcDialog, EcException>> {

        private String nativeLanguage;
        private boolean canceled;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            EventBus.getDefault().post(new EcLoadDialogEvent());
            // The language is read on the UI thread before the background load starts.
            nativeLanguage = pref.getSiteLanguage();
            showVideoSpinner(true);
        }

        @Override
        protected EcResult<EcDialog, EcException> doInBackground(Long... params) {
            EcResult<EcDialog, EcException> result;
            try {
                // This local ecDialog shadows the field; the field changes only in onPostExecute.
                final EcDialog ecDialog = EcContentManager.getInstance().loadDialog(getActivity(), params[0],
                        nativeLanguage);
                result = new EcResult<EcDialog, EcException>(ecDialog);
            } catch (EcException e) {
                result = new EcResult<EcDialog, EcException>(null, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(EcResult<EcDialog, EcException> result) {
            super.onPostExecute(result);
            if (!canceled) {
                showVideoSpinner(false);

                // Success replaces the dialog, reloads the video and reports the fragment ready
                // again. Failure posts the exception and shows the loading-error dialog.
                if (result != null && result.getResult() != null) {
                    ecDialog = result.getResult();
                    setVideoUri(ecDialog.getVideoUrl());
                    isFromSavedData = false;
                    sendFragmentReady(System.currentTimeMillis(), EcVideoPlayerFragment.this.getName());
                } else if (result != null) {
                    EcException exception = result.getException();
                    EventBus.getDefault().post(new EcExceptionEvent(exception));
                    showVideoLoadingErrorDialog();
                }
            }
        }

        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }
    }

    public void onEventMainThread(EcRetryVideoLoadingEvent event) {
        executeRetryLoadingDialog();

    }

    /**
     * Needs ecDialog for its id. From HONEYCOMB on, the task runs on the thread-pool executor
     * rather than the default serial one. Offline, it only shows a toast and the task is not run.
     */
    @SuppressLint("NewApi")
    private void executeRetryLoadingDialog() {
        retryloadDialogTask = new RetryLoadDialogAsyncTask();

        boolean network_status = NetworkHelper.verifyConnection(getActivity());
        if (network_status) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                retryloadDialogTask
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ecDialog.getDialogId());
            } else {
                retryloadDialogTask.execute(ecDialog.getDialogId());
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network_chenk_setting), Toast.LENGTH_SHORT).show();
        }
    }
}
