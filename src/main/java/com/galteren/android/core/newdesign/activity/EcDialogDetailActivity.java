/*
 * Shows one dialog's detail screen. initialize reads the ids, image URL and titles from the intent
 * extras. Each time the screen resumes with a usable session token, it loads the dialog and the
 * learner's progress on a background thread. On the UI thread the result is posted as an
 * EcDialogDetailUpdateUiEvent with a percentage per mode; a failed load posts an EcExceptionEvent
 * and shows a toast. An EcDialogStartPlayerEvent starts the player for a mode. ecDialog stays null
 * until a load succeeds, so a start request before then is ignored.
 */
package com.galteren.android.core.newdesign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.EcSessionManager;
import com.galteren.android.core.data.EcSessionManager.TOKEN_STATE;
import com.galteren.android.core.data.EcSessionManager.TokenStateChangeListener;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.newdesign.events.EcDialogDetailUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcDialogStartPlayerEvent;
import com.galteren.android.core.newdesign.events.EcExceptionEvent;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants.ActivityType;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.StringRes;

import de.greenrobot.event.EventBus;

/**
 * The dialog detail screen: the dialog's title and cover (EcVideoThumbnailFragment) with the play
 * button. It loads the dialog and the learner's progress, and starts the player in the mode asked
 * for, again in the next mode when the player returns "continue" (1008) or "restart" (909090).
 */
@EActivity(resName = "ec_dialog_detail_activity")
public class EcDialogDetailActivity extends EcBaseActivity implements TokenStateChangeListener {

	/**
	 * DIALOG_ID, COURSE_ID, ACTIVITY_TYPE and DIALOG_TITLE are also the extra keys on the intent
	 * that startPlayer sends to the player.
	 */
	private static final String DIALOG_ID = "dialogId";
	private static final String COURSE_ID = "courseId";
	private static final String IMAGE_URL = "imageurl";
	private static final String SUBTITLE = "subtitle";
	private static final String HW_TITLE = "hwtitle";

	private static final String ACTIVITY_TYPE = "activityType";
	private static final String DIALOG_TITLE = "dialogTitle";

	/**
	 * onActivityResult checks this request code before it reads the player's result.
	 */
	private static final int PLAYER_REQUESTCODE = 815;
	static final int RESULT_NEXT_ACTIVITY = 1008;
	static final int RESULT_RESTART_PLAYER = 909090;

	@ViewById
	TextView ecDialogDetailTitle, ecDialogDetailSubtitle;

	@StringRes
	String whoopsThereWas_a_problem;

	private long dialogId;
	private long courseId;
	private String imageUrl;
	private EcDialog ecDialog;

	@AfterViews
	void initialize() {
		Bundle extras = getIntent().getExtras();
		dialogId = extras.getLong(DIALOG_ID);
		// A missing course id becomes -1, and a missing image URL becomes an empty string.
		courseId = extras.getLong(COURSE_ID, -1);
		imageUrl = extras.getString(IMAGE_URL, "");
		// Clears the previous dialog, so a new intent cannot start the player with stale content
		// before its own load returns.
		ecDialog = null;
		String hwTitle = extras.getString(HW_TITLE);
		if (hwTitle != null) {
			setTitle(hwTitle);
		}
		// The title stays blank until showDialogLoaded fills it in.
		ecDialogDetailTitle.setText("");
		ecDialogDetailSubtitle.setText(extras.getString(SUBTITLE, ""));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first, so that initialize reads the new extras and not those the
		// screen was first started with.
		setIntent(intent);
		initialize();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Loaded on every return, so progress made in the player shows.
		if (EcSessionManager.getInstance().registerTokenStateChangeListenerIfNot(TOKEN_STATE.VALID, TOKEN_STATE.VALIDATING, this)) {
			// Loads only when the registration call returns true. Otherwise tokenStateChanged
			// loads once it is told the token became VALID.
			loadDialog(dialogId);
		}
	}

	@Override
	public void tokenStateChanged(TOKEN_STATE newState) {
		if (newState == TOKEN_STATE.VALID && !isFinishing()) {
			// Unregisters before loading, so a later VALID change does not trigger a second load.
			// A finishing screen skips both steps.
			EcSessionManager.getInstance().unregisterTokenStateChangeListener(this);
			loadDialog(dialogId);
		}
	}

	@Background
	void loadDialog(long id) {
		try {
			// Runs off the UI thread through @Background and passes the learner's site language
			// from Preferences to the content load.
			EcDialog loaded = EcContentManager.getInstance().loadDialog(this, id, new Preferences(this).getSiteLanguage());
			EcDialogProgress progress;
			// With progress sync disabled, progress is read from the local cache only.
			if (Config.getDisableProgressSync(this)) {
				progress = EcProgressManager.getInstance().loadDialogProgressFromCache(this, loaded);
			} else {
				progress = EcProgressManager.getInstance().loadDialogProgress(this, loaded);
			}
			// Passes the id this load started with, so the UI step can recognise a result that has
			// become stale.
			showDialogLoaded(id, loaded, progress);
		} catch (EcException e) {
			showLoadError(e);
		}
	}

	@UiThread
	void showDialogLoaded(long id, EcDialog loaded, EcDialogProgress progress) {
		// Drops a result for a dialog that is no longer shown, for instance after a new intent
		// changed dialogId, and drops any result for a finishing screen.
		if (id != dialogId || isFinishing()) {
			return;
		}
		ecDialog = loaded;
		ecDialogDetailTitle.setText(loaded.getTitle());
		// A null progress gives null parts, and percent turns each of those into 0.
		EcActivityProgress watch = progress == null ? null : progress.getWatchActivityProgress();
		EcActivityProgress learn = progress == null ? null : progress.getLearnActivityProgress();
		EcActivityProgress speak = progress == null ? null : progress.getSpeakActivityProgress();
		EventBus.getDefault().post(new EcDialogDetailUpdateUiEvent(loaded, imageUrl, percent(watch), percent(learn),
				percent(speak), courseId, isSpeakFeatureProgressCompleted(loaded, speak)));
	}

	@UiThread
	void showLoadError(EcException e) {
		EventBus.getDefault().post(new EcExceptionEvent(e));
		showToast(whoopsThereWas_a_problem);
	}

	private static int percent(EcActivityProgress activityProgress) {
		// Rounds the 0..1 share to a whole percent. For example, 0.456 gives 46 and 0.004 gives 0.
		return activityProgress == null ? 0 : (int) Math.round(activityProgress.getProgress() * 100);
	}

	/**
	 * With speak mode set to featured lines only, speak counts as done once every featured line
	 * is spoken.
	 */
	private boolean isSpeakFeatureProgressCompleted(EcDialog dialog, EcActivityProgress speak) {
		// The preference being off, no speak progress or an empty featured-line list all give
		// false. So a dialog with no featured lines never counts as done here.
		if (speak == null || !new Preferences(this).getSpeakFeaturedLinesOnly() || dialog.getFeaturedLines().isEmpty()) {
			return false;
		}
		for (EcLine line : dialog.getFeaturedLines()) {
			boolean spoken = false;
			for (EcSpokenLine spokenLine : speak.getSpokenLines()) {
				// Lines are matched by id, and a match counts only when that spoken line's own
				// status is COMPLETED.
				if (spokenLine.getLineId() == line.getLineId().longValue() && spokenLine.isCompleted()) {
					spoken = true;
				}
			}
			if (!spoken) {
				return false;
			}
		}
		return true;
	}

	public void onEventMainThread(EcDialogStartPlayerEvent event) {
		startPlayer(event.getActivityType());
	}

	private void startPlayer(ActivityType activityType) {
		// Ignored until a load has set ecDialog, because the title put on the intent comes from
		// it.
		if (ecDialog == null) {
			return;
		}
		Intent intent = new Intent(this, EcVideoPlayerActivity_.class);
		intent.putExtra(ACTIVITY_TYPE, activityType);
		intent.putExtra(DIALOG_ID, dialogId);
		intent.putExtra(DIALOG_TITLE, ecDialog.getTitle());
		intent.putExtra(COURSE_ID, courseId);
		// Started for a result, so onActivityResult can see whether the player asked to continue
		// or to restart.
		startActivityForResult(intent, PLAYER_REQUESTCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result from the player that carries data and has code 1008 or 909090 starts the
		// player again. Any other result leaves the screen as it is, and onPostResume reloads the
		// progress.
		if (requestCode == PLAYER_REQUESTCODE && data != null
				&& (resultCode == RESULT_NEXT_ACTIVITY || resultCode == RESULT_RESTART_PLAYER)) {
			// Runs the mode the player put in its returned extras, not the mode it was started
			// with.
			startPlayer((ActivityType) data.getSerializableExtra(ACTIVITY_TYPE));
		}
	}
}
