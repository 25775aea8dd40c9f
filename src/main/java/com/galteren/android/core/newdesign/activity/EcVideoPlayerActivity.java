/*
 * Runs one dialog video lesson in watch, learn or speak mode, chosen by the intent, and keeps the
 * lesson's per-line progress in step with what the user does. Once the session token is valid, the
 * dialog loads in an AsyncTask. Its progress then loads from the network or from the cache.
 * initializeProgress builds the maps for the current mode, and updateUi posts them to the
 * fragments over EventBus. EventBus handlers then react to fragment events (line cues, learn
 * answers, finished recordings, slow speak, the keyboard, finish requests) by updating the maps
 * and queueing progress events in EcProgressManager. onPause flushes that queue, and onStop and
 * onPostResume cancel or resume the loading tasks.
 */
package com.galteren.android.core.newdesign.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.asset.AssetManager;
import com.galteren.android.core.audio.events.EcAudioRecorderCompleteEvent;
import com.galteren.android.core.audio.player.ECMediaPlayer;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcException.Code;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.EcResult;
import com.galteren.android.core.data.EcSessionManager;
import com.galteren.android.core.data.EcSessionManager.TOKEN_STATE;
import com.galteren.android.core.data.EcSessionManager.TokenStateChangeListener;
import com.galteren.android.core.data.Progress;
import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLineWordMatch;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.newdesign.events.EcExceptionEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardShowEvent;
import com.galteren.android.core.newdesign.events.EcLearnAnswerEvent;
import com.galteren.android.core.newdesign.events.EcLearnStatusUpdateEvent;
import com.galteren.android.core.newdesign.events.EcLoadDialogEvent;
import com.galteren.android.core.newdesign.events.EcRecordErrorEvent;
import com.galteren.android.core.newdesign.events.EcRecordResultEvent;
import com.galteren.android.core.newdesign.events.EcRecordStartProcessingEvent;
import com.galteren.android.core.newdesign.events.EcReplyLineEvent;
import com.galteren.android.core.newdesign.events.EcRestartVideoPlayerEvent;
import com.galteren.android.core.newdesign.events.EcSlowSpeakClickedEvent;
import com.galteren.android.core.newdesign.events.EcSlowSpeakEndEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptLayoutMoveEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptMoveEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcVideoFinishActivityEvent;
import com.galteren.android.core.newdesign.events.EcVideoFragmentReadyCompleteEvent;
import com.galteren.android.core.newdesign.events.EcVideoFragmentReadyEvent;
import com.galteren.android.core.newdesign.events.EcVideoLineCueStarted;
import com.galteren.android.core.newdesign.events.EcVideoLineEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerFragmentFinishEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerShowThenHideViewShaderEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcVideoPostRollTriggerEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailShowEvent;
import com.galteren.android.core.newdesign.events.FinishPlay;
import com.galteren.android.core.newdesign.events.OpenWordDetail;
import com.galteren.android.core.newdesign.fragment.EcTranscriptFragment;
import com.galteren.android.core.newdesign.util.PermissionUtils;
import com.galteren.android.core.newdesign.util.ProgressUtil;
import com.galteren.android.core.newdesign.util.Utils;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.speakresult.SpeakResultScore;
import com.galteren.android.core.speakresult.SpeakResultWord;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants.ActivityType;
import com.galteren.android.core.util.EcConstants.LearnedWordState;
import com.galteren.android.core.util.EcConstants.ProgressStatus;
import com.galteren.android.core.util.EcConstants.SpokenLineStatus;
import com.galteren.android.core.util.EcConstants.SpokenWordEvaluation;
import com.galteren.android.core.util.EcConstants.SpokenWordStatus;
import com.galteren.android.core.util.LetterGrade;
import com.galteren.android.core.util.SpeakScoreUtil;
import com.galteren.android.core.widget.ECProgressDialog;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.StringRes;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The fragments and this activity talk only through EventBus: onEvent handlers run on the posting
 * thread, and onEventMainThread handlers run on the main thread.
 */
@SuppressLint("NewApi")
@EActivity(resName = "ec_video_player_activity")
public class EcVideoPlayerActivity extends EcBaseActivity implements TokenStateChangeListener {

	@ViewById
	ViewGroup ecTranscriptFragmentContainer;

	@ViewById
	VideoView ecVideoPlayerView;

	@StringRes
	String whoopsThereWas_a_problem;

	/**
	 * Stays null until LoadDialogAsyncTask succeeds; onPostResume uses the null check to decide
	 * whether a load is still needed.
	 */
	private EcDialog ecDialog;
	private long dialogId;
	private LoadDialogAsyncTask loadDialogTask;
	private LoadDialogProgressAsyncTask loadDialogProgressTask;
	private ActivityType activityType;
	/**
	 * Set by each updateUi call and sent with the update event; ready events from fragments count
	 * only when they carry this same value.
	 */
	private long dialogLoadTimestamp;
	/**
	 * Progress for each line, keyed by EcLine. Watch, learn and speak all fill this map; learn
	 * also fills learnedLineMap and speak also fills spokenLineMap. A map stays null until
	 * initializeProgress runs for the mode that builds it.
	 */
	private Map<EcLine, EcWatchedLine> watchedLineMap;
	private Map<EcLine, EcLearnedLine> learnedLineMap;
	private Map<EcLine, EcSpokenLine> spokenLineMap;
	/**
	 * -1 means the dialog was opened outside a course; getLines and the progress loading then skip
	 * the course-specific lookups.
	 */
	private long courseId = -1;
	/**
	 * Every id handed out by findUnusedId, so the same id is never returned twice.
	 */
	private List<Integer> unusedIdsList;
	private int lastUnusedId;
	private LetterGrade letterGrade;
	private TextView tv_lib_title;
	private boolean dialogLoaded;
	/**
	 * Set to true once ProgressUtil.addDialogPaywallHit reports success, so the dialog is counted
	 * toward the paywall at most once per activity instance.
	 */
	private boolean dialogAddedToPayWallHit;
	/**
	 * Number of fragment ready events, for the current load timestamp, needed before
	 * EcVideoFragmentReadyCompleteEvent is posted.
	 */
	private static final int TOTAL_READY_FRAGMENT = 4;
	private int fragmentCount;
	/**
	 * On a fresh start, findUnusedId counts upward from this value, so its first id is at least
	 * 1001.
	 */
	private static final int START_ID = 1000;
	/**
	 * Set only in onDestroy and read through wasDestroyed(); it stops UI events and dialog loads
	 * from starting after teardown.
	 */
	private boolean wasDestroyed = false;
	/**
	 * What-codes for the delayed learn-answer messages sent from
	 * onEventMainThread(EcLearnAnswerEvent).
	 */
	private static final int INCORRECT = 1;
	private static final int CORRECT = 0;
	private static String[] sPermissions = {Manifest.permission.RECORD_AUDIO};
	/**
	 * Keys for the intent extras and the saved state. Only activity type, dialog id and the two
	 * loaded flags go into saved state; the title and course id are read again from the intent.
	 */
	private static final String ACTIVITY_TYPE = "activityType";
	private static final String DIALOG_ID = "dialogId";
	private static final String DIALOG_TITLE = "dialogTitle";
	private static final String DIALOG_LOADED = "dialogLoaded";
	private static final String DIALOG_ADDED_TO_PAYWALL_HIT = "dialogAddedToPaywallHit";
	private static final String COURSE_ID = "courseId";

	/**
	 * Created on the main thread, so the delayed learn-answer messages run there after the 1000 ms
	 * delay set by the sender.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CORRECT: // right
					EcLearnAnswerEvent e_correct = (EcLearnAnswerEvent) msg.obj;
					// For example, with five entries, index 4 posts the post-roll event and
					// indices 0 to 3 open the word picker for the next line.
					int learnedSize = learnedLineMap.size(); // 需要学习的句子数量
					// The line counts as the last one when its 0-based index is the last entry of
					// learnedLineMap. That case triggers the post-roll; any other index opens the
					// next word detail.
					boolean isLastLine = e_correct.getLineIndex() == learnedSize - 1; // 当前句子的index是最后一句的话就是最后一个学习的了
					if(isLastLine) { // 如果是最后一个了
						EventBus.getDefault().post(new EcVideoPostRollTriggerEvent(false));
					} else {
						// 不是的话弹出下一个选词框
						EventBus.getDefault().post(new OpenWordDetail(2));
					}
					break;

				// A wrong answer reopens the word detail for the same word, which the event
				// carries, so the user can try again.
				case INCORRECT: // wrong
					EcLearnAnswerEvent e_incorrect = (EcLearnAnswerEvent) msg.obj;
					EventBus.getDefault().post(new OpenWordDetail(e_incorrect.getEcWord(), 1));
					break;
			}

		}
	};

	/**
	 * Runs before initialize(), which AndroidAnnotations calls once the views are injected.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			lastUnusedId = START_ID;
		}

        // Replaces the default handler for uncaught exceptions on every thread of the process, not
        // only for this activity.
        Thread.setDefaultUncaughtExceptionHandler(new SdkCrashHandler(this));
	}

	/**
	 * The intent must carry extras, because each read below calls getExtras() with no null check.
	 * Only speak mode asks for microphone permission, since it is the only mode that records.
	 */
	@AfterViews
	public void initialize() {
		showActionbarBackButton(true);
		activityType = (ActivityType) getIntent().getExtras().getSerializable(ACTIVITY_TYPE);
		dialogId = getIntent().getExtras().getLong(DIALOG_ID);
		courseId = getIntent().getExtras().getLong(COURSE_ID);
		unusedIdsList = new ArrayList<>();
		setActionBarTitle(getIntent().getExtras().getString(DIALOG_TITLE));
		letterGrade = new LetterGrade();
		letterGrade.init(this);
		if (activityType != null && activityType == ActivityType.DIALOG_SPEAK) {
			PermissionUtils.requestPermissionAsync(this,sPermissions,1,mPermissonListener);
		}
	}
	/**
	 * If the record-audio permission is refused, a dialog offers two choices. Both close the
	 * activity; the positive button first opens the app's system settings page.
	 */
	private PermissionUtils.PermissonListener mPermissonListener = new PermissionUtils.PermissonListener() {
		@Override
		public void onRequested(boolean success, String[] permission, int[] grantResults) {
			Log.e("luyin PermissonListener",success+"");
			if(!success){
				new AlertDialog.Builder(EcVideoPlayerActivity.this)
						.setTitle(getResources().getString(R.string.prompt))
						.setMessage(getResources().getString(R.string.prompt_coce_permisson_record_audio_setting))
						.setPositiveButton(getResources().getString(R.string.prompt_go_setting), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Go to app settings
								Utils.showInstalledAppDetails(EcVideoPlayerActivity.this, "com.dalvoto.honorstudy.huawei");
								finish();
							}
						})
						.setNegativeButton(getResources().getString(R.string.ql_cacel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();
							}
						})
						.show();
			}
		}
	};

	/**
	 * On API 11 and later, the task runs on the thread pool rather than the default serial
	 * executor, so other queued AsyncTasks cannot delay it.
	 */
	private void executeLoadingDialog() {
		loadDialogTask = new LoadDialogAsyncTask();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadDialogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dialogId);
		} else {
			loadDialogTask.execute(dialogId);
		}
	}

	/**
	 * A config flag chooses between the cached progress and a network load; both paths end in
	 * initializeProgress.
	 */
	private void executeLoadingDialogProgress(EcDialog ecDialog) {
		if (Config.getDisableProgressSync(this)) {
			loadDialogProgressFromCache(ecDialog);
        } else {
			loadDialogProgress(ecDialog);
		}
	}

	private void loadDialogProgress(EcDialog ecDialog) {
		loadDialogProgressTask = new LoadDialogProgressAsyncTask();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadDialogProgressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ecDialog);
		} else {
			loadDialogProgressTask.execute(ecDialog);
		}
	}

    /**
     * Runs on a background thread through AndroidAnnotations. If the cache read throws, progress
     * stays null and the maps are built without saved progress.
     */
    @Background
    protected void loadDialogProgressFromCache(EcDialog ecDialog) {
        EcDialogProgress ecDialogProgress = null;
        try {
            ecDialogProgress = EcProgressManager.getInstance().loadDialogProgressFromCache(this, ecDialog);
        } catch (EcException e) {
            e.printStackTrace();
        }
        initializeProgress(ecDialogProgress);
    }

	/**
	 * Turns off the home and up affordances and shows only the title, whatever value is passed.
	 */
	private void showActionbarBackButton(boolean isBackButtonEnabled) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

	/**
	 * The two loaded flags are saved so that a recreated activity does not count the paywall hit
	 * again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(ACTIVITY_TYPE, activityType);
		outState.putLong(DIALOG_ID, dialogId);
		outState.putBoolean(DIALOG_LOADED, dialogLoaded);
		outState.putBoolean(DIALOG_ADDED_TO_PAYWALL_HIT, dialogAddedToPayWallHit);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		activityType = (ActivityType) savedInstanceState.getSerializable(ACTIVITY_TYPE);
		dialogId = savedInstanceState.getLong(DIALOG_ID);
		dialogLoaded = savedInstanceState.getBoolean(DIALOG_LOADED);
		dialogAddedToPayWallHit = savedInstanceState.getBoolean(DIALOG_ADDED_TO_PAYWALL_HIT);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// The dialog is loaded here only when it is not loaded or loading yet and this call
		// returns true. Otherwise tokenStateChanged starts the load once the token becomes VALID.
		if (isTaskRunning(loadDialogTask)) {
			// The task was marked canceled in onStop but is still running; clearing the flag lets
			// its result be applied when it completes.
			loadDialogTask.setCanceled(false);
		} else if (ecDialog == null && EcSessionManager.getInstance().registerTokenStateChangeListenerIfNot(TOKEN_STATE.VALID, TOKEN_STATE.VALIDATING, this)) {
			executeLoadingDialog();
		}
		if (isTaskRunning(loadDialogProgressTask)) {
			loadDialogProgressTask.setCanceled(false);
		} else if (loadDialogProgressTask != null && loadDialogProgressTask.canceled) {
			loadDialogProgress(ecDialog);
		}
	}

	/**
	 * Every item is reported as handled; the home item acts like the back key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return true;
	}

	/**
	 * Progress may be null when no record exists or a cache read failed, and it is passed on as
	 * null to the ProgressUtil map builders. Learn and speak also build watchedLineMap, using the
	 * same line set as their own map.
	 */
	private void initializeProgress(EcDialogProgress ecDialogProgress) {
		if (activityType == null) {
			// Without an activity type no map can be chosen, so the user gets a toast and the
			// screen closes.
			closeActivityThenToastMessage(getString(R.string.whoops_there_was_a_problem));
		} else {
			switch (activityType) {
				case DIALOG_WATCH:
					EcActivityProgress ecWatchActivityProgress = null;
					if (ecDialogProgress != null)
						ecWatchActivityProgress = ecDialogProgress.getWatchActivityProgress();
					watchedLineMap = ProgressUtil.createWatchedLineMap(getLines(ecDialog, activityType), ecWatchActivityProgress);
					break;

				case DIALOG_LEARN:
					EcActivityProgress ecLearnActivityProgress = null;
					if (ecDialogProgress != null)
						ecLearnActivityProgress = ecDialogProgress.getLearnActivityProgress();
					learnedLineMap = ProgressUtil.createLearnedLineMap(getLines(ecDialog, activityType), ecLearnActivityProgress);
					EcActivityProgress progress = null;
					if (ecDialogProgress != null)
						progress = ecDialogProgress.getWatchActivityProgress();

					watchedLineMap = ProgressUtil.createWatchedLineMap(getLines(ecDialog, activityType), progress);
					break;

				case DIALOG_SPEAK:
					EcActivityProgress ecSpeakActivityProgress = null;
					if (ecDialogProgress != null)
						ecSpeakActivityProgress = ecDialogProgress.getSpeakActivityProgress();

					spokenLineMap = ProgressUtil.createSpokenLineMap(getLines(ecDialog, activityType), ecSpeakActivityProgress);
					EcActivityProgress cActivityProgress = null;
					if(ecDialogProgress != null)
						cActivityProgress = ecDialogProgress.getWatchActivityProgress();
					watchedLineMap = ProgressUtil.createWatchedLineMap(getLines(ecDialog, activityType), cActivityProgress);
					break;

				default:
					break;
			}

			updateUi(ecDialog, activityType);
		}
	}

	/**
	 * Resetting fragmentCount together with a new timestamp restarts the ready count for this
	 * load. Late ready events from an earlier load carry the old timestamp and are ignored.
	 */
	private void updateUi(EcDialog ecDialog, ActivityType activityType) {
		dialogLoadTimestamp = System.currentTimeMillis();
		fragmentCount = 0;
		EcVideoPlayerUpdateUiEvent event = setProgressMap(new EcVideoPlayerUpdateUiEvent(ecDialog, activityType, dialogLoadTimestamp, courseId));
		// The event is not posted while the activity is finishing or already torn down.
		if (!isFinishing() && !wasDestroyed()) {
			EventBus.getDefault().post(event);
		}
	}

	/**
	 * Rejected and failed results are ignored. For any other result, the spoken line is merged
	 * into spokenLineMap, grades are posted, and a line-speak progress event is queued. oldPoints
	 * holds the line's points from before this attempt.
	 */
	public void onEvent(EcAudioRecorderCompleteEvent event) { // 录音完成
		SpeakResult speakResult = event.getSpeakResult();
		if (speakResult.getSpeakResultScore().getStatus() != SpokenLineStatus.REJECTED &&
				speakResult.getSpeakResultScore().getStatus() != SpokenLineStatus.FAILED) {
			EcSpokenLine line = spokenLineMap.get(getSpeakEcLine(speakResult.getSpeakResultRequest().getDialogLineId().intValue()));
			int oldPoints = 0;
			if (line != null) {
				oldPoints = line.getPoints();
			}
			line = setEcSpokenLineData(line, speakResult);
			// If the result could not be processed and there was no earlier record, nothing is
			// stored or queued; only an error event goes to the UI.
			if (line == null) {
				EventBus.getDefault().post(new EcRecordErrorEvent());
				return;
			}

			spokenLineMap.put(getSpeakEcLine(speakResult.getSpeakResultRequest().getDialogLineId().intValue()), line);
			postRecordResultEvent(line);
			EventBus.getDefault().post(new EcTranscriptUpdateUiEvent()); // 更新transcriptfragment上的进度条

			// record paywall hit
			if (!dialogAddedToPayWallHit && line.isCompleted()) {
				dialogAddedToPayWallHit = ProgressUtil.addDialogPaywallHit(this, ecDialog);
			}

			try {
				SpeakResultScore speakResultScore = speakResult.getSpeakResultScore(); // 一句句子录音完成之后的结果

				int linePoints = speakResult.getSpeakResultScore().getLinePoints(); // 某句句子得分
				int totalSpeakPoints = getSpeakTotalPoints(); // 总体得分
				double speakProgress = getSpeakProgress(); // 已完成句子所占比例
				int points = 0; // 本次计入的得分
				// The totals are computed after the map update, so they include this attempt. For
				// example, with three lines scoring 10, 8 and 9, the first complete pass
				// (oldPoints 0) counts 27. A retry that raises a line from 6 to 9 counts 3.
				if (Double.compare(speakProgress, 1.0) == 0) { // 只有全部句子都完成时才计入得分
					points =  oldPoints == 0 ? totalSpeakPoints : linePoints - oldPoints;
				}
				// The session line time key must parse as a long. If it does not,
				// NumberFormatException skips the queued event, but the map update above is kept.
				EcProgressManager.getInstance().queueEvent(this, EcProgressManager.createDialogLineSpeakEvent(this,linePoints,points,totalSpeakPoints,line.getScore(),line.getGrade(),speakResultScore.getErrorCode(),speakResultScore.getRejectionCode(),
						speakResult.getSpeakResultMeta().getXmlUrl(),line.getLineId(),speakProgress,1,getSpeakLineCount(),ecDialog.getSpeakActivity().getActivityId(),Long.parseLong(speakResult.getSpeakResultRequest().getSessionLineTimeKey())));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (EcException e) {
				e.printStackTrace();
			}
		}
	}

	private int getSpeakLineCount() {
		return spokenLineMap.size();
	}

	/**
	 * Fraction of speak lines, chosen by getLines, whose spoken record is completed. For example,
	 * 3 completed lines out of 4 gives 0.75.
	 */
	private double getSpeakProgress() {
		double progress = 0;
		List<EcLine> lines = getLines(ecDialog, ActivityType.DIALOG_SPEAK);
		for (EcLine line : lines) {
			EcSpokenLine spokenLine = spokenLineMap.get(line);
			if (spokenLine != null && spokenLine.isCompleted()) {
				progress++;
			}
		}

		if (new Preferences(this).getSpeakFeaturedLinesOnly()) {
			progress = progress / lines.size();
		} else {
			progress = progress / lines.size();
		}

		return progress;
	}

	/**
	 * Adds the points of every spoken record in the map; keys with no record yet are skipped.
	 */
	private int getSpeakTotalPoints() {
		int points = 0;
		for (Map.Entry<EcLine, EcSpokenLine> set : spokenLineMap.entrySet()) {
			if (set.getValue() != null) {
				points = points + set.getValue().getPoints();
			}
		}
		return points;
	}

	/**
	 * Linear search by line id over the map keys; returns null when no line matches.
	 */
	private EcLine getSpeakEcLine(long dialogLineId) {
		for (Map.Entry<EcLine, EcSpokenLine> set : spokenLineMap.entrySet()) {
			if (set.getKey() != null && set.getKey().getLineId().longValue() == dialogLineId) {
				return set.getKey();
			}
		}

		return null;
	}

	/**
	 * Posts three values: the letter grade for this line, the letter grade for the whole dialog
	 * built from every entry in spokenLineMap, and a progress state derived from the line score.
	 */
	private void postRecordResultEvent(EcSpokenLine ecSpokenLine) {
		double lineScore = ecSpokenLine.getScore();
		double dialogSpeakScore = SpeakScoreUtil.getDialogSpeakScore(spokenLineMap);
		String lineLetterGrade = letterGrade.getLetterGrade(lineScore);
		EventBus.getDefault().post(new EcRecordResultEvent(lineLetterGrade, letterGrade.getLetterGrade(dialogSpeakScore), Progress.States.getFromScore(lineScore)));
	}

	private double getAccumulatedLineScore() {
		double points = 0;
		int lineCount = 0;
		for (Iterator<EcLine> iterator = spokenLineMap.keySet().iterator(); iterator.hasNext(); ) {
			EcLine ecLine = iterator.next();
			EcSpokenLine line = spokenLineMap.get(ecLine);
			if (line != null) {
				if(line.getMaxPoints() != null && line.getMaxPoints() != 0 && line.getPoints() != null)
					points += (double) line.getPoints() / (double) line.getMaxPoints();
				else
					points += line.getScore();

				lineCount++;
			}
		}

		return points / (double) lineCount;
	}

	/**
	 * On success, queues one recorded-word event for each scored word. If processSpeakResultXml
	 * throws, the passed-in record is returned unchanged, which is null for a first attempt; the
	 * caller treats null as an error.
	 */
	private EcSpokenLine setEcSpokenLineData(EcSpokenLine ecSpokenline, SpeakResult speakResult) {
		try {
			ecSpokenline = EcProgressManager.getInstance().processSpeakResultXml(getApplicationContext(),ecDialog,ecSpokenline,speakResult);
			for (SpeakResultWord wordResult : speakResult.getSpeakResultWords()) {
				createRecordedWordEvent(ecSpokenline,wordResult);
			}
			return ecSpokenline;
		} catch (EcException e) {
			e.printStackTrace();
		}
		return ecSpokenline;
	}

	/**
	 * A word matches only when both its instance id and its root id equal the result's ids. If no
	 * word matches, nothing is queued. The event records true only when getWordStatus returns
	 * GOOD.
	 */
	private void createRecordedWordEvent(EcSpokenLine ecSpokenline, SpeakResultWord wordResult) {
		EcWord ecWord = null;
		EcLine ecLine = getEcLine(ecDialog,ecSpokenline);

		for(EcLineWordMatch ecLineWordMatch : ecLine.getLineWordMatches()) {
			if(ecLineWordMatch.getEcWord().getWordInstanceId().longValue() == wordResult.getWordInstanceId().intValue() &&
					ecLineWordMatch.getEcWord().getWordRootId().longValue() == wordResult.getWordRootId().intValue()) {
				ecWord = ecLineWordMatch.getEcWord();
				break;
			}
		}

		if(ecWord != null) {
			try {
				EcProgressManager.getInstance().queueEvent(this, EcProgressManager.createRecordedWordEvent(this, getWordStatus(wordResult).equals("GOOD"), ecWord, ecDialog.getSpeakActivity().getActivityId()));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (EcException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Searches all of the dialog's lines, not only the speak subset, and returns null if no line
	 * id matches.
	 */
	private EcLine getEcLine(EcDialog ecDialog, EcSpokenLine ecSpokenline) {
		EcLine ecLine = null;
		for(EcLine line : ecDialog.getLines()) {
			if(line.getLineId().longValue() == ecSpokenline.getLineId()) {
				ecLine = line;
				break;
			}
		}

		return ecLine;
	}

	/**
	 * A GOOD status maps to GOOD and any other status maps to OKAY. A DELETION evaluation then
	 * overrides either one to BAD; for example, status GOOD with DELETION returns BAD.
	 */
	private String getWordStatus(SpeakResultWord wordResult) {
		String state = "GOOD";

		try {
			if (wordResult.getStatus() == SpokenWordStatus.GOOD)
				state =  "GOOD";
			else
				state = "OKAY";

			if (wordResult.getEvaluation() == SpokenWordEvaluation.DELETION) {
				state =  "BAD";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * Attaches only the map for the event's mode; the other maps are not set on the event.
	 */
	private EcVideoPlayerUpdateUiEvent setProgressMap(EcVideoPlayerUpdateUiEvent event) {
		switch (event.getActivityType()) {
		case DIALOG_WATCH:
			event.setWatchProgressMap(watchedLineMap);
			break;

		case DIALOG_LEARN:
			event.setLearnProgressMap(learnedLineMap);
			break;

		case DIALOG_SPEAK:
			event.setSpokenProgressMap(spokenLineMap);
			break;

		default:
			break;
		}
		return event;
	}

	/**
	 * Watch mode only. The line is marked completed before the count, so the ratio includes it;
	 * for example, 3 completed out of 6 entries sends 0.5. After the line event, one viewed-word
	 * event is queued for each word in the line.
	 */
	public void onEvent(EcVideoLineEndEvent event) {
		if (activityType != ActivityType.DIALOG_WATCH)
			return;

		if(watchedLineMap != null) {
			EcWatchedLine ecWatchedLine = watchedLineMap.get(event.getEcLine());
			ProgressUtil.updateWatchedLine(this, ecDialog, ecWatchedLine, ProgressStatus.COMPLETED.getValue());
			int watchedLineCount = getWatchedLineCount();
			try {
				EcProgressManager.getInstance().queueEvent(this,EcProgressManager.createDialogLineWatchEvent(this,ecWatchedLine.getLineId(), (double)watchedLineCount / (double) watchedLineMap.size(), 1,watchedLineCount, ecDialog.getWatchActivity().getActivityId()));
				
				EcProgressManager progressManager = EcProgressManager.getInstance();
				for(EcLineWordMatch ecWord : event.getEcLine().getLineWordMatches()) {
					progressManager.queueEvent(this,EcProgressManager.createViewedWordEvent(this, ecWord.getEcWord(),ecDialog.getWatchActivity().getActivityId()));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (EcException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Counts the completed records in watchedLineMap; every value is dereferenced, so the map must
	 * hold a record for each line.
	 */
	private int getWatchedLineCount() {
		int watchedLineCount = 0;
		for(Map.Entry<EcLine, EcWatchedLine> entry : watchedLineMap.entrySet()) {
			watchedLineCount = watchedLineCount + (entry.getValue().isCompleted() ? 1 : 0);
		}
		return watchedLineCount;
	}

	/**
	 * Only NOT_STARTED moves to STARTED, so replaying a cue never moves a started or completed
	 * line backward.
	 */
	public void onEventMainThread(EcVideoLineCueStarted event) {
		if (activityType != ActivityType.DIALOG_WATCH)
			return;

		if (watchedLineMap != null) {
			EcWatchedLine ecWatchedLine = watchedLineMap.get(event.getEcLine());
			if (ecWatchedLine.getProgressStatus() == ProgressStatus.NOT_STARTED.getValue()) {
				ProgressUtil.updateWatchedLine(this, ecDialog, ecWatchedLine, ProgressStatus.STARTED.getValue());
			}
		}
	}

	/**
	 * The learned record is updated only while the line is incomplete with respect to its featured
	 * words for this course. The status update event is posted before the delayed handler message.
	 * The handler then opens the next word or the post-roll after 1000 ms.
	 */
	public void onEventMainThread(EcLearnAnswerEvent event) {
		EcLearnedLine ecLearnedLine = learnedLineMap.get(event.getEcLine());
		if (!ecLearnedLine.isCompleted(ecDialog.getLineFeaturedWords(ecLearnedLine.getLineId(), courseId))) {
			try {
				ProgressUtil.updateLearnedLine(this, ecDialog, event.getEcLine(), event.getEcWord(), ecLearnedLine,
						event.getIncorrectAnswer(), event.getWordState(), courseId);
			} catch (EcException e) {
				e.printStackTrace();
			}
		}

		// record paywall hit
		if (!dialogAddedToPayWallHit) {
			dialogAddedToPayWallHit = ProgressUtil.addDialogPaywallHit(this, ecDialog);
		}

		EventBus.getDefault().post(new EcLearnStatusUpdateEvent(ecLearnedLine.isCompleted(), ProgressUtil.lineHasCorrectAnswer(ecLearnedLine)));
		try {
			boolean correct = event.getWordState() == LearnedWordState.CORRECT.getValue() ? true : false;
			if(correct) { // 如果选对了
				Message msg = handler.obtainMessage();
				msg.what = CORRECT;
				msg.obj = event;
				handler.sendMessageDelayed(msg, 1000);
			}else{ // 如果选错了
				Message msg = handler.obtainMessage();
				msg.what = INCORRECT;
				msg.obj = event;
				handler.sendMessageDelayed(msg, 1000);
			}
			// A correct answer logs the expected answer and also queues a learned-word event. A
			// wrong answer logs what the user typed and queues no learned-word event.
			EcProgressManager.getInstance().queueEvent(this, EcProgressManager.createTypedWordEvent(this, event.getEcWord(),
					correct ? event.getAnswer() : event.getIncorrectAnswer(), correct, ecDialog.getLearnActivity().getActivityId()));
			if (correct)
				EcProgressManager.getInstance().queueEvent(this, EcProgressManager.createLearnedWordEvent(this, event.getEcWord(), ecDialog.getLearnActivity().getActivityId()));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (EcException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null title is ignored and the current title is kept.
	 */
	private void setActionBarTitle(String title) {
		if (title != null) {
			getSupportActionBar().setTitle(title);
		}
	}

	public void onEventMainThread(EcVideoPlayerUpdateUiEvent event) {
		setActionBarTitle(event.getEcDialog().getTitle());
	}

	/**
	 * Without a slow-speak URL, the line is replayed through EcReplyLineEvent. Otherwise the audio
	 * is played from the AssetManager cache path, falling back to the remote URL, with the
	 * progress dialog passed along so it can be hidden.
	 */
	public void onEventMainThread(EcSlowSpeakClickedEvent event) {
		final EcDialog ecDialog = event.getEcDialog();
		final EcLine ecLine = event.getEcLine();
		final int lineIndex = event.getLineIndex();
		String audioPath = ecDialog.getSlowSpeakAudioUrl();
		if (audioPath != null) {
			String cachedAudioPath = AssetManager.getInstance().getOrCreateCache(AssetManager.createCacheIdForSlowSpeak(ecDialog), audioPath);
			final ECProgressDialog playing = new ECProgressDialog(this, R.string.slow_audio_playing);
			playSlowSpeak(cachedAudioPath,audioPath,ecLine,lineIndex,playing);
        } else {
            EventBus.getDefault().post(new EcReplyLineEvent(lineIndex, event.isFromKeyboardSlowSpeak()));
        }
	}

    /**
     * Runs on a background thread. A null cache path ends the slow speak at once. Otherwise
     * ECMediaPlayer plays only the segment between the line's slow-speak start and end.
     */
    @Background
    protected void playSlowSpeak(final String cachedAudioPath,final String audioPath,final EcLine ecLine,final int lineIndex,final ECProgressDialog playing) {
        if (cachedAudioPath != null) {
            MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    hideProgressDialog(playing);

                    String err = "";
                    if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                        err = getApplicationContext().getString(R.string.playing_slow_speak_error_general);
                    }
                    if (err.length() == 0) {
                        err = getApplicationContext().getString(R.string.playing_slow_speak_error_general);
                    }

                    Toast.makeText(getApplicationContext(), err, Toast.LENGTH_LONG).show();

                    // the cached file may be broken: drop it and cache it again
                    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN
                            && extra == Integer.MIN_VALUE) {
                        AssetManager.getInstance().removeCache(AssetManager.createCacheIdForSlowSpeak(ecDialog), cachedAudioPath);
                        AssetManager.getInstance().getOrCreateCache(AssetManager.createCacheIdForSlowSpeak(ecDialog), ecDialog.getSlowSpeakAudioUrl());
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and no EcSlowSpeakEndEvent is posted on error.
                    return true;
                }
            };

            MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    EventBus.getDefault().post(new EcSlowSpeakEndEvent(lineIndex));
                    hideProgressDialog(playing);
                }
            };

            ECMediaPlayer mediaPlayer = new ECMediaPlayer();
            mediaPlayer.start(this,cachedAudioPath,audioPath,completionListener,errorListener,ecLine.getSlowSpeakStart(),ecLine.getSlowSpeakEnd());
        } else {
            EventBus.getDefault().post(new EcSlowSpeakEndEvent(lineIndex));
            hideProgressDialog(playing);
        }
    }

    /**
     * Can be called from the background method and from the player listeners; AndroidAnnotations
     * moves the call to the main thread.
     */
    @UiThread
    protected void hideProgressDialog(ECProgressDialog dialog) {
        ECProgressDialog.hide(dialog);
    }


    protected void startProcessingAudio() {
		EventBus.getDefault().post(new EcRecordStartProcessingEvent());
	}

	/**
	 * Increments lastUnusedId until it finds a value that is not a view id in the current
	 * hierarchy, not excludedId and not handed out before. For example, from 1000 with excludedId
	 * 1001 and a view with id 1002, it returns 1003.
	 */
	public int findUnusedId(int excludedId) {

		do {
			lastUnusedId++;
		} while (isViewIdTaken(lastUnusedId) || excludedId == lastUnusedId
				|| (!unusedIdsList.isEmpty() && unusedIdsList.contains(lastUnusedId)));

		unusedIdsList.add(Integer.valueOf(lastUnusedId));
		return lastUnusedId;
	}

	private boolean isViewIdTaken(int id) {
		return findViewById(id) != null;
	}

	public void onAudioCompleted(SpeakResult speakResult) {
		EventBus.getDefault().post(new EcRecordResultEvent("A", "B", "GOOD"));
	}

	public void onAudioError(String errorMessage) {
		EventBus.getDefault().post(new EcRecordErrorEvent());
	}

	public void onEventMainThread(EcExceptionEvent ecExceptionEvent) {

	}

	public void onEvent(EcVideoPlayerUpdateUiEvent event) {
		event.getEcDialog();
	}

	/**
	 * Watch always uses every line. Learn uses the course's featured lines when a course is set
	 * and has some, and otherwise the dialog's featured lines. Speak does the same as learn only
	 * when the featured-only preference is on; otherwise it uses every line. Other types get null.
	 */
	private List<EcLine> getLines(EcDialog ecDialog, ActivityType activityType) {
		List<EcLine> lines = null;

		switch (activityType) {
		case DIALOG_WATCH:
			lines = ecDialog.getLines();
			break;

		case DIALOG_LEARN:
			if (courseId != -1 &&
					!ecDialog.getCourseFeaturedLines(courseId).isEmpty())
				lines = ecDialog.getCourseFeaturedLines(courseId);
			else
				lines = ecDialog.getFeaturedLines();
			break;

		case DIALOG_SPEAK:
			if (new Preferences(this).getSpeakFeaturedLinesOnly()) {
				if (courseId != -1 &&
						!ecDialog.getCourseFeaturedLines(courseId).isEmpty())
					lines = ecDialog.getCourseFeaturedLines(courseId);
				else
					lines = ecDialog.getFeaturedLines();
			} else
				lines = ecDialog.getLines();
			break;

		default:
			break;
		}

		return lines;
	}

	/**
	 * Measures the keyboard, the line indicator, the transcript pager and the English line text,
	 * and posts how far the transcript must move so the text stays above the keyboard.
	 */
	public void onEventMainThread(EcKeyboardShowEvent event) {
		int keyboardHeight = findViewById(R.id.ecKeyboardContainer).getHeight();
		int indicatorHeight = findViewById(R.id.ecLineIndicator).getHeight();
		ViewPager viewPager = (ViewPager) findViewById(R.id.ecTranscriptPager);
		int transcriptHeight = viewPager.getHeight();
		EcTranscriptFragment transcriptFragment = (EcTranscriptFragment) getSupportFragmentManager().findFragmentById(R.id.ecTranscriptFragment);

		int englishTranscriptHeight = transcriptFragment.getLineTranscriptFragment().getView().findViewById(R.id.ecLineTranscriptText).getHeight();
		int movementHeight = computeMovementHeight(keyboardHeight, indicatorHeight, transcriptHeight, englishTranscriptHeight);
		EventBus.getDefault().post(new EcTranscriptMoveEvent(movementHeight));
	}

	/**
	 * For example, with an indicator of 40 and a transcript of 300 (total 340) and a keyboard of
	 * 260, the difference is 80. A text height of 120 gives a move of 40, and 60 gives -20, which
	 * is clamped to 0.
	 */
	private int computeMovementHeight(int keyboardHeight, int indicatorHeight, int transcriptHeight,
			int englishTranscriptHeight) {
		int totalHeight = indicatorHeight + transcriptHeight;
		int keyboardDifference =  totalHeight - keyboardHeight;
		int movementHeight = englishTranscriptHeight - keyboardDifference;
		if(movementHeight < 0)
			movementHeight = 0;

		return movementHeight;
	}

	/**
	 * A null message closes the screen without a toast.
	 */
	private void closeActivityThenToastMessage(String message) {
		if(message != null)
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

		finish();
	}

	public void onEventMainThread(EcVideoPlayerFragmentFinishEvent event) {
		closeActivityThenToastMessage(event.getErrorMessage());
	}

	/**
	 * With Continue pressed, watch leads to learn and learn leads to speak, sent back through
	 * RESULT_NEXT_ACTIVITY. Speak mode, or closing without Continue, finishes without setting a
	 * result here.
	 */
	public void onEventMainThread(EcVideoFinishActivityEvent event) {//播放完成点击Continue后
		ActivityType nextActivityType = ActivityType.DIALOG_WATCH;
		boolean continuePressed = event.isContinueBtnPressed();
		if(continuePressed){ // 点击了continue
			if(activityType == ActivityType.DIALOG_WATCH){  // 如果当前是watch页面，点击了continue，即进入learn
				nextActivityType = ActivityType.DIALOG_LEARN;
				Intent intent = new Intent();
				intent.putExtra(ACTIVITY_TYPE,nextActivityType);
				setResult(EcDialogDetailActivity.RESULT_NEXT_ACTIVITY,intent);
			}else if(activityType == ActivityType.DIALOG_LEARN) { // 如果当前是 learn页面，点击了continue，即进入speak模仿
				nextActivityType = ActivityType.DIALOG_SPEAK;
				Intent intent = new Intent();
				intent.putExtra(ACTIVITY_TYPE,nextActivityType);
				setResult(EcDialogDetailActivity.RESULT_NEXT_ACTIVITY,intent);
			}
		}
		finish();
	}
	public void onEventMainThread(FinishPlay event) {
		finish();
	}

	/**
	 * Unregistering stops a token change from starting a load while paused; onPostResume registers
	 * again if the dialog is still missing. Queued progress events are flushed on a thread-pool
	 * task, off the main thread.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		EcSessionManager.getInstance().unregisterTokenStateChangeListener(this);

        ProgressUtil.computeProgress(this,ecDialog);

        if(courseId != -1) {
            try {
                EcProgressManager.getInstance().touchCourseProgress(this,courseId);
            } catch (EcException e) {
                e.printStackTrace();
            }
        }

		AsyncTask<Void, Void, Void> asyncFlushEvents = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					EcProgressManager.getInstance().flushEvents(EcVideoPlayerActivity.this);
				} catch (EcException e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncFlushEvents.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			asyncFlushEvents.execute();
		}
	}

    /**
     * Marking running tasks canceled makes their onPostExecute drop the result; onPostResume later
     * clears the flag or runs the progress load again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (isTaskRunning(loadDialogTask))
            loadDialogTask.setCanceled(true);

        if (isTaskRunning(loadDialogProgressTask))
            loadDialogProgressTask.setCanceled(true);
    }

    /**
     * Only RUNNING counts; pending or finished tasks give false.
     */
    private boolean isTaskRunning(AsyncTask asyncTask) {
        return (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING);
    }

	/*
	 * 以动画方式纵向平移字幕区域
	 */
	public void onEventMainThread(EcTranscriptLayoutMoveEvent event) {
		// Animates to the absolute translationY given by the event, over 200 ms, rather than by a
		// relative offset.
		ObjectAnimator animator = ObjectAnimator.ofFloat(ecTranscriptFragmentContainer, "translationY", event.getHeight());
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setDuration(200);
		animator.start();
		ecVideoPlayerView.setBackgroundColor(Color.TRANSPARENT);
	}

	public void onEventMainThread(EcVideoPlayerShowThenHideViewShaderEvent event) {
	}

	/**
	 * overridePendingTransition must come right after finish() for the closing animation to be
	 * suppressed. The caller receives RESULT_RESTART_PLAYER with the mode to restart.
	 */
	public void onEventMainThread(EcRestartVideoPlayerEvent event) {
		Intent intent = new Intent();
		intent.putExtra(ACTIVITY_TYPE,event.getActivityType());
		setResult(EcDialogDetailActivity.RESULT_RESTART_PLAYER,intent);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Counts ready events only for the current load. Because the check is >=, every ready event
	 * after the fourth posts the complete event as well.
	 */
	public void onEventMainThread(EcVideoFragmentReadyEvent event) {
		synchronized (this) {
			if (event.getLoadTimestamp() == dialogLoadTimestamp) {
				fragmentCount++;
				if (fragmentCount >= TOTAL_READY_FRAGMENT)
					EventBus.getDefault().post(new EcVideoFragmentReadyCompleteEvent());
			}
		}
	}

	/**
	 * Picks the EcActivity for the current mode and queues a studied-word event with that
	 * activity's type id.
	 */
	public void onEventMainThread(EcWordDetailShowEvent event) {
		EcActivity activity = null;
		switch (activityType) {
        	case DIALOG_WATCH:
                activity = ecDialog.getWatchActivity();
        		break;
            case DIALOG_LEARN:
                activity = ecDialog.getLearnActivity();
            	break;
            case DIALOG_SPEAK:
                activity = ecDialog.getSpeakActivity();
            	break;
			default:
				break;
		}
		
		try {
			EcProgressManager.getInstance().queueEvent(this, EcProgressManager.createStudiedWordEvent(this, event.getEcWord(), activity.getTypeId().intValue(), activity.getTypeId()));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (EcException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a VALID state starts the load. Unregistering right after makes it run once per
	 * registration.
	 */
	@Override
	public void tokenStateChanged(TOKEN_STATE newState) {
		if (newState == TOKEN_STATE.VALID && !isFinishing() && !wasDestroyed()) {
			executeLoadingDialog();
			EcSessionManager.getInstance().unregisterTokenStateChangeListener(this);
		}
	}

	@Override
	protected void finishOnInvalidToken() {
		super.finishOnInvalidToken();
		finish();
	}

	/**
	 * onPreExecute runs on the main thread: it posts the loading event and reads the site language
	 * before the background load starts. Failures come back inside EcResult rather than as thrown
	 * exceptions.
	 */
	private class LoadDialogAsyncTask extends AsyncTask<Long, Void, EcResult<EcDialog, EcException>> {

		private String nativeLanguage;
		private boolean canceled;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			EventBus.getDefault().post(new EcLoadDialogEvent());
			Preferences preference = new Preferences(EcVideoPlayerActivity.this);
			nativeLanguage =  preference.getSiteLanguage();
		}

		@Override
		protected EcResult<EcDialog, EcException> doInBackground(Long... params) {
			EcResult<EcDialog, EcException> result;

			try {
				EcDialog ecDialog = EcContentManager.getInstance().loadDialog(EcVideoPlayerActivity.this, params[0], nativeLanguage);
				result = new EcResult<EcDialog, EcException>(ecDialog);

			} catch (EcException ex) {
				result = new EcResult<EcDialog, EcException>(null, ex);
			}

			return result;
		}

		@Override
		protected void onPostExecute(EcResult<EcDialog, EcException> result) {
			super.onPostExecute(result);
			if (canceled)
				return;

			// On success, the dialog is stored and the progress load starts; initializeProgress
			// then builds the maps and posts the UI update.
			if (result != null && result.getResult() != null) {
				// successfully opening the dialog
				dialogLoaded = true;
				ecDialog = result.getResult();
				executeLoadingDialogProgress(ecDialog);
			} else if (result != null) {
				EcException exception = result.getException();
				EventBus.getDefault().post(new EcExceptionEvent(exception));

				// Any failure is posted as an EcExceptionEvent; the three 401 codes also show the
				// general problem toast.
				if (exception != null
						&& (exception.getCode() == Code.HTTP_401_INVALID_ACCESS_TOKEN
								|| exception.getCode() == Code.HTTP_401_NO_AUTHENTICATION_CHALLENGES
								|| exception.getCode() == Code.HTTP_401_NO_TOKEN)) {
					showToast(whoopsThereWas_a_problem);
				}
			}
		}

		public void setCanceled(boolean canceled) {
			this.canceled = canceled;
		}
	}

	/**
	 * Loads progress from the network for the dialog passed in. When a course is set, the load is
	 * scoped to that course's unit of the dialog.
	 */
	private class LoadDialogProgressAsyncTask extends
	AsyncTask<EcDialog, Void, EcResult<EcDialogProgress, EcException>> {

		private boolean canceled;

		@Override
		protected EcResult<EcDialogProgress, EcException> doInBackground(EcDialog... params) {
			EcResult<EcDialogProgress, EcException> result;
			try {
				EcDialog ecDialog = params[0];
				EcDialogProgress ecDialogProgress;
				if (courseId != -1)
					ecDialogProgress = EcProgressManager.getInstance().loadDialogProgress(EcVideoPlayerActivity.this, ecDialog, Long.valueOf(ecDialog.getCourseUnitId(courseId)));
				else
					ecDialogProgress = EcProgressManager.getInstance().loadDialogProgress(EcVideoPlayerActivity.this, ecDialog);
				result = new EcResult<EcDialogProgress, EcException>(ecDialogProgress);
			} catch (EcException ex) {
				result = new EcResult<EcDialogProgress, EcException>(null, ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(EcResult<EcDialogProgress, EcException> result) {
			super.onPostExecute(result);
			if (canceled)
				return;

			// A result with neither a value nor an exception is treated as no saved progress, and
			// the maps are still built from null.
			if ((result != null && result.getResult() != null) ||
					(result.getResult() == null && result.getException() == null)) {
				initializeProgress(result.getResult());
			} else if (result != null) {
				EcException exception = result.getException();
				if(exception != null) {
					EventBus.getDefault().post(new EcExceptionEvent(exception));

					if(exception.getCode() == Code.HTTP_401_INVALID_ACCESS_TOKEN
							|| exception.getCode() == Code.HTTP_401_NO_AUTHENTICATION_CHALLENGES
							|| exception.getCode() == Code.HTTP_401_NO_TOKEN) {
						showToast(whoopsThereWas_a_problem);
					}
				}
			}
		}

		public void setCanceled(boolean canceled) {
			this.canceled = canceled;
		}
	}

	/**
	 * Kept in this class and set only in onDestroy, after super.onDestroy() returns.
	 */
	protected boolean wasDestroyed() {
		return wasDestroyed;
	}

	@Override
	protected void onDestroy() {
		// Playback stops and audio focus is released before the base teardown runs.
		ecVideoPlayerView.stopPlayback();
		((AudioManager)getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
		super.onDestroy();
		wasDestroyed = true;
	}
}
