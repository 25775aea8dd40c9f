/*
 * Event the player posts once a dialog is loaded, carrying the dialog, the activity type, a load
 * timestamp and the course id. Each fragment that handles it sets itself up, then echoes the
 * timestamp back in an EcVideoFragmentReadyEvent through EcBaseFragment.sendFragmentReady. The
 * four constructor values are final; the progress maps and playOnLoad are plain fields, so the
 * maps are attached after construction through their setters.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.util.EcConstants.ActivityType;

import java.util.Map;

/**
 * The player loaded the dialog and its progress; the fragments set themselves up from it. Only
 * the progress map of the current mode is attached.
 */
public class EcVideoPlayerUpdateUiEvent {

	private final EcDialog ecDialog;
	private final ActivityType activityType;
	/**
	 * Echoed unchanged by EcTranscriptFragment and EcLineTranscriptFragment in their ready events.
	 */
	private final long dialogLoadTimestamp;
	/**
	 * EcTranscriptFragment treats -1 as no course and then falls back to the dialog's own featured
	 * lines.
	 */
	private final long courseId;
	private boolean playOnLoad;
	/**
	 * The three maps are mutable and keyed by line; each stays null until its setter is called.
	 */
	private Map<EcLine, EcWatchedLine> watchProgressMap;
	private Map<EcLine, EcLearnedLine> learnProgressMap;
	private Map<EcLine, EcSpokenLine> spokenProgressMap;

	public EcVideoPlayerUpdateUiEvent(EcDialog ecDialog, ActivityType activityType, long dialogLoadTimestamp, long courseId) {
		this.ecDialog = ecDialog;
		this.activityType = activityType;
		this.dialogLoadTimestamp = dialogLoadTimestamp;
		this.courseId = courseId;
	}

	public EcDialog getEcDialog() {
		return ecDialog;
	}

	public ActivityType getActivityType() {
		return activityType;
	}

	public long getDialogLoadTimestamp() {
		return dialogLoadTimestamp;
	}

	public long getCourseId() {
		return courseId;
	}

	/** In landscape, whether the video starts without the start button. */
	public boolean isPlayOnLoad() {
		return playOnLoad;
	}

	public void setWatchProgressMap(Map<EcLine, EcWatchedLine> watchProgressMap) {
		this.watchProgressMap = watchProgressMap;
	}

	public void setLearnProgressMap(Map<EcLine, EcLearnedLine> learnProgressMap) {
		this.learnProgressMap = learnProgressMap;
	}

	public void setSpokenProgressMap(Map<EcLine, EcSpokenLine> spokenProgressMap) {
		this.spokenProgressMap = spokenProgressMap;
	}
}
