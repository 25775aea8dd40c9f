/*
 * Drives the status strip under the video player by reacting to EventBus events from the player,
 * the recorder, learn answers and word selection, and showing or hiding the timer, closed-caption,
 * dictionary, VU meter, result message and small speak buttons. An EcVideoPlayerUpdateUiEvent has
 * to arrive first, because it stores the dialog, course id and activity type that the line-end,
 * learn-answer, featured-word and getLines() code read. Selected words are kept in ecWord and
 * lineIndex, or in ok_index for learn answers, and are posted again as EcWordDetailShowEvent when
 * word detail is opened. Starting a recording swaps the status container for the VU meter, and
 * stopping, or selecting a page, line or word detail, swaps them back.
 */
package com.galteren.android.core.newdesign.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.activity.MyECActivityMgr;
import com.galteren.android.core.audio.events.EcAudioRecorderVolumeEvent;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.newdesign.events.EcDialogNextActivityEvent;
import com.galteren.android.core.newdesign.events.EcFeaturedWordStatusEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardShowEvent;
import com.galteren.android.core.newdesign.events.EcLearnAnswerEvent;
import com.galteren.android.core.newdesign.events.EcLineIndicatorSelectedEvent;
import com.galteren.android.core.newdesign.events.EcPlaySpeakRecordingEvent;
import com.galteren.android.core.newdesign.events.EcPostRollResetFlagEvent;
import com.galteren.android.core.newdesign.events.EcRecordResultEvent;
import com.galteren.android.core.newdesign.events.EcRecordStartButtonClickedEvent;
import com.galteren.android.core.newdesign.events.EcRecordStopButtonClickedEvent;
import com.galteren.android.core.newdesign.events.EcStartSpeakRecordingEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPageSelectedEvent;
import com.galteren.android.core.newdesign.events.EcVideoLineEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayNextLineEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcVideoSpeakResultPostAnimation;
import com.galteren.android.core.newdesign.events.EcVideoStartedEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusAnimationEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusShowCloseCaptionEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusShowSmallCompareButtonEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateDialogEndTimeDurationEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateDialogStartTimeEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailShowEvent;
import com.galteren.android.core.newdesign.events.OpenWordDetail;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.FadeAnimations;
import com.galteren.android.core.util.UITools;
import com.galteren.android.core.video.widget.VUMeterView;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Random;

@EFragment(resName = "ec_video_status_fragment")
public class EcVideoStatusFragment extends EcBaseFragment {
    /**
     * Fade length passed to FadeAnimations.fadeOut for the correct or incorrect label;
     * EcVideoStatusAnimationEndEvent is posted only when that fade ends.
     */
    private static final int FADE_OUT_DURATION = 1500;

    /**
     * -1 means no course, and getLines() then returns the dialog's general featured lines instead
     * of the course's featured lines.
     */
    private long courseId = -1;

    @ViewById
    Button ecVideoStatusDictionary;

    @ViewById
    TextView ecVideoStatusText;

    @ViewById
    TextView ecVideoStatusCorrectText;

    @ViewById
    TextView ecVideoStatusIncorrectText;

    @ViewById
    TextView ecVideoStatusStartTime;

    @ViewById
    TextView ecVideoStatusEndTime;

    @ViewById
    TextView ecVideoStatusLearnTip;

    @ViewById
    Button ecVideoStatusClosedCaption;

    @ViewById
    Button ecVideoStatusSpeakSmallRecord;

    @ViewById
    Button ecVideoStatusSpeakSmallCompare;

    /**
     * Becomes visible only on a record-start event and takes its levels from
     * EcAudioRecorderVolumeEvent.
     */
    @ViewById
    VUMeterView ecVideoStatusVuMeter;
    @ViewById
    TextView ecSpeakResultMessage;

    /**
     * Toggled against the VU meter by the record and selection handlers, so one of the two fills
     * the strip.
     */
    @ViewById
    RelativeLayout statusContainer;

    /**
     * The dialog and activity type come from EcVideoPlayerUpdateUiEvent; the word and line index
     * come from the status and featured-word events, and dictionaryClicked sends them on.
     */
    private EcDialog ecDialog;
    private EcConstants.ActivityType activityType;
    private EcWord ecWord;
    private int lineIndex;

    @Click(resName = "ecVideoStatusLearnPlay")
    public void learnPlayClicked() {
    }

    @Click(resName = "ecVideoStatusLearnReplay")
    public void learnReplayClicked() {
    }

    @Click(resName = "ecVideoStatusClosedCaption")
    public void closedCaptionClicked() {
        // The global flag is set before posting, so a subscriber that reads MyECActivityMgr while
        // handling the event already sees it as true.
        MyECActivityMgr.setIs_CloseCaption(true);
        EventBus.getDefault().post(new EcVideoStatusShowCloseCaptionEvent());
    }

    @Click(resName = "ecVideoStatusDictionary")
    public void dictionaryClicked() {
        // Uses the last word stored by EcVideoStatusUpdateEvent or EcFeaturedWordStatusEvent;
        // ecWord is still null if neither has arrived.
        EventBus.getDefault().post(new EcWordDetailShowEvent(ecWord, lineIndex, true));
    }

    @Click(resName = "ecVideoStatusSpeakSmallRecord")
    public void smallRecordClicked() {
        EventBus.getDefault().post(new EcStartSpeakRecordingEvent());
    }

    @Click(resName = "ecVideoStatusSpeakSmallCompare")
    public void smallCompareClicked() {
        EventBus.getDefault().post(new EcPlaySpeakRecordingEvent());
    }

    /**
     * Line index from the latest EcLearnAnswerEvent; OpenWordDetail uses it, so it stays 0 until
     * an answer comes in.
     */
    private int ok_index = 0;

    /**
     * Only tag 1 is handled: the word comes from the event, but the line index is ok_index rather
     * than lineIndex.
     */
    public void onEventMainThread(OpenWordDetail event) {
        int tag = event.getTag();
        if (tag == 1) {
            EcWord mEcWord = event.getWord();
            EventBus.getDefault().post(new EcWordDetailShowEvent(mEcWord, ok_index, true));
        }
    }

    public void onEventMainThread(EcRecordStartButtonClickedEvent event) {
        ecVideoStatusVuMeter.setVisibility(View.VISIBLE);
        statusContainer.setVisibility(View.GONE);
    };

    public void onEventMainThread(EcRecordStopButtonClickedEvent event) {
        ecVideoStatusVuMeter.setVisibility(View.GONE);
        statusContainer.setVisibility(View.VISIBLE);
    };

    public void onEventMainThread(EcAudioRecorderVolumeEvent event) {
        // show volume
        ecVideoStatusVuMeter.update(event.getVolume());
    };

    /**
     * Stores the dialog context that later handlers depend on, resets the speak buttons and VU
     * meter, then reports readiness with the load timestamp.
     */
    public void onEventMainThread(EcVideoPlayerUpdateUiEvent event) {
        ecDialog = event.getEcDialog();
        courseId = event.getCourseId();
        activityType = event.getActivityType();

        hideOrShowClosedCaptionButton();

        // showSmallSpeakCompare(false) also makes the record button visible, so
        // showSmallSpeakRecord(false) must come second to leave both hidden.
        showSmallSpeakCompare(false);
        showSmallSpeakRecord(false);

        ecVideoStatusVuMeter.setVisibility(View.GONE);

        sendFragmentReady(event.getDialogLoadTimestamp(), getName());
    }

    private void hideOrShowClosedCaptionButton() {
        // The closed-caption button appears only in watch mode and is hidden for every other
        // activity type.
        if (activityType == EcConstants.ActivityType.DIALOG_WATCH) {
            showClosedCaption(true);
        } else {
            showClosedCaption(false);
        }

    }

    public void onEventMainThread(EcPostRollResetFlagEvent event) {
        // Same order as in the update handler: compare off (which turns record on), then record
        // off.
        showSmallSpeakCompare(false);
        showSmallSpeakRecord(false);
    }

    public void onEventMainThread(EcDialogNextActivityEvent event) {
        hideLearnText();
        showDictionary(false);
    }

    public void onEventMainThread(EcVideoLineEndEvent event) {
        // In speak mode the compare button is shown only when the ended line has a spoken line in
        // the stored progress and the event reports audio; showing compare also hides record.
        if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
            try {
                EcActivityProgress activityProgress = EcProgressManager.getInstance().getDialogSpeakActivityProgress(getActivity(), ecDialog);
                if (activityProgress != null) {
                    List<EcSpokenLine> lines = activityProgress.getSpokenLines();
                    for (EcSpokenLine line : lines) {
                        if (line.getLineId() == event.getEcLine().getLineId().longValue() && event.getHasAudio()) {
                            showSmallSpeakCompare(true);
                            break;
                        }
                    }
                }
            } catch (EcException e) {
                e.printStackTrace();
            }
        }
    }

    public void onEventMainThread(EcVideoPlayNextLineEvent event) {
        hideSpeakButtons();
    }

    public void onEventMainThread(EcRecordResultEvent event) {
        hideSpeakButtons();
        // The OKAY check ignores case but the GOOD check does not, so only the exact string GOOD
        // picks the good list, and any other non-OKAY state picks the bad list.
        if (!event.getState().equalsIgnoreCase("OKAY"))
            showSpeakGoodMessage(true, "GOOD".equals(event.getState()));
    }

    public void onEventMainThread(EcVideoSpeakResultPostAnimation event) {
        // Once the result animation ends, compare is hidden, record comes back and the result
        // message is hidden.
        hideSpeakButtons();
        showSmallSpeakRecord(true);
        showSpeakGoodMessage(false);
    }

    private void showSpeakGoodMessage(boolean show) {
        showSpeakGoodMessage(show, true);
    }

    /**
     * nextInt(n) returns 0 to n-1, so a three-message array gives index 0, 1 or 2; sar[0] needs
     * the array to hold at least one entry.
     */
    private void showSpeakGoodMessage(boolean show, boolean goodMessage) {
        ecSpeakResultMessage.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            Random rand = new Random();
            int strArrayId = goodMessage ? R.array.speak_mode_good_messages : R.array.speak_mode_bad_messages;
            String[] sar = getActivity().getResources().getStringArray(strArrayId);
            String msg;
            // A single-entry array is used directly, as there is only one message to choose.
            if (sar.length > 1) {
                msg = sar[rand.nextInt(sar.length)];
            } else {
                msg = sar[0];
            }
            ecSpeakResultMessage.setText(msg);
        }
    }

    private void hideSpeakButtons() {
        // Order matters here: hiding compare turns record on, which the next call turns off.
        showSmallSpeakCompare(false);
        showSmallSpeakRecord(false);
    }

    /**
     * Compare and record are exclusive: showing compare hides record, and hiding compare shows
     * record.
     */
    private void showSmallSpeakCompare(boolean show) {
        ecVideoStatusSpeakSmallCompare.setVisibility(show ? View.VISIBLE : View.GONE);
        ecVideoStatusSpeakSmallRecord.setVisibility(!show ? View.VISIBLE : View.GONE);
    }

    private void showSmallSpeakRecord(boolean show) {
        ecVideoStatusSpeakSmallRecord.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showClosedCaption(boolean show) {
        ecVideoStatusClosedCaption.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void updateStatusEndTime(int duration) {
        // The " / " prefix makes the end label read as the second half of the start and end pair.
        ecVideoStatusEndTime.setText(" / " + ECStringUtils.formatTime(duration));
    }

    public void onEventMainThread(EcVideoStatusUpdateDialogStartTimeEvent event) {
        ecVideoStatusStartTime.setText(ECStringUtils.formatTime(event.getStartTime()));
    }

    public void onEventMainThread(EcVideoStatusUpdateDialogEndTimeDurationEvent event) {
        updateStatusEndTime(event.getDuration());
    }

    /**
     * Clears the learn texts and the timer, records the line in ok_index, fades the correct label
     * when the state equals CORRECT and the incorrect label otherwise, then logs an analytics
     * event.
     */
    public void onEventMainThread(EcLearnAnswerEvent event) {
        super.onEventMainThread(event);
        hideLearnText();
        showDuration(false);

        TextView statusView = ecVideoStatusIncorrectText;
        // These locals shadow the ecWord and lineIndex fields, so the fields keep their earlier
        // values; the final copies are captured by the fade listener.
        final EcWord ecWord = event.getEcWord();
        final int lineIndex = event.getLineIndex();
        ok_index = lineIndex;
        final int wordState = event.getWordState();

        if (wordState == EcConstants.LearnedWordState.CORRECT.getValue()) {
            statusView = ecVideoStatusCorrectText;
        }
        FadeAnimations.fadeOut(statusView, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                EventBus.getDefault().post(new EcVideoStatusAnimationEndEvent(ecWord, lineIndex, wordState));
            }
        }, FADE_OUT_DURATION);

        // getLines().get(lineIndex) needs lineIndex to index the same list that getLines() returns
        // for the current activity type, course and preference.
        EcGaManager.getInstance().sendGaEvent("Player", "Player", "LearnWord",
                EcGaEventsUtil.getGaEnterAnswerWordDetailEvent(getActivity().getApplicationContext(), ecDialog.getDialogId(),
                        getLines().get(lineIndex).getLineId(), ecWord.getWordHeadId(), wordState), EcGaEventsUtil.getGaEventTimeStamp());
    }

    /**
     * Watch mode, and speak mode with the featured-lines-only preference off, return all lines;
     * otherwise featured lines are used, limited to the course when courseId is set, so learn mode
     * with course 42 returns getCourseFeaturedLines(42).
     */
    public List<EcLine> getLines() {
        List<EcLine> lines;
        if (activityType == EcConstants.ActivityType.DIALOG_WATCH || (activityType == EcConstants.ActivityType.DIALOG_SPEAK && !new Preferences(getActivity()).getSpeakFeaturedLinesOnly())) {

            lines = ecDialog.getLines();
        } else {
            if (courseId == -1L) {
                lines = ecDialog.getFeaturedLines();
            } else {
                lines = ecDialog.getCourseFeaturedLines(courseId);
            }
        }

        return lines;
    }

    public void onEventMainThread(EcVideoStatusUpdateEvent event) {
        // Stores the selection and hides the dictionary and timer; the dictionary button is not
        // shown here.
        ecWord = event.getEcWord();
        lineIndex = event.getLineIndex();

        showDictionary(false);
        showDuration(false);
    }

    public void onEventMainThread(EcFeaturedWordStatusEvent event) {
        ecWord = event.getFeaturedWord();
        lineIndex = event.getLineIndex();

        showDuration(false);

        // In learn mode word detail opens automatically, unless the global word-dialog flag is
        // set.
        if (activityType == EcConstants.ActivityType.DIALOG_LEARN && !MyECActivityMgr.isIs_show_word_dialog()) {
            EventBus.getDefault().post(new EcWordDetailShowEvent(ecWord, lineIndex, true));
        }
    }

    public void onEventMainThread(EcKeyboardShowEvent event) {
        hideLearnText();
        showDictionary(false);
    }

    /**
     * Playback start clears the learn feedback and brings back the timer that the learn and status
     * events hid.
     */
    public void onEventMainThread(EcVideoStartedEvent event) {
        hideLearnText();
        showDictionary(false);
        showDuration(true);
    }

    public void onEventMainThread(EcTranscriptPageSelectedEvent event) {
        ecVideoStatusVuMeter.setVisibility(View.GONE);
        statusContainer.setVisibility(View.VISIBLE);

    }

    public void onEventMainThread(EcLineIndicatorSelectedEvent event) {
        ecVideoStatusVuMeter.setVisibility(View.GONE);
        statusContainer.setVisibility(View.VISIBLE);

    }

    public void onEventMainThread(EcWordDetailShowEvent event) {
        ecVideoStatusVuMeter.setVisibility(View.GONE);
        statusContainer.setVisibility(View.VISIBLE);

    }

    private void showDictionary(boolean show) {
        // INVISIBLE keeps the button's space in the layout, so the strip does not shift when it
        // toggles.
        ecVideoStatusDictionary.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showFeaturedWord(String featuredWord) {
        ecVideoStatusText.setVisibility(View.VISIBLE);
        ecVideoStatusText.setText(featuredWord);
    }

    private void showDuration(boolean show) {
        // Both time labels toggle together and keep their space while hidden.
        ecVideoStatusStartTime.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        ecVideoStatusEndTime.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void hideLearnText() {
        UITools.clearAndHide(ecVideoStatusText);
        UITools.clearAndHide(ecVideoStatusCorrectText);
        UITools.clearAndHide(ecVideoStatusIncorrectText);
    }

    /**
     * The false call shows record and hides compare, then the true call shows compare and hides
     * record, leaving compare visible.
     */
    public void onEventMainThread(EcVideoStatusShowSmallCompareButtonEvent event) {
        showSmallSpeakCompare(false);
        showSmallSpeakCompare(true);
    }
}
