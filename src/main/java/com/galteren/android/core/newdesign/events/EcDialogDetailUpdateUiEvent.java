/*
 * Immutable carrier of what the detail screen's views need after a load: the dialog, its cover
 * image URL, the rounded watch, learn and speak percentages, the course id, and whether speak
 * counts as done for featured lines. EcDialogDetailActivity builds it on the UI thread and posts
 * it on the default EventBus; subscribers only read it.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcDialog;

/**
 * Posted by the dialog detail screen once the dialog and its progress are loaded. Progress values
 * are 0-100.
 */
public class EcDialogDetailUpdateUiEvent {

	private final EcDialog ecDialog;
	private final String image_url;
	private final int watchProgress;
	private final int learnProgress;
	private final int speakProgress;
	/**
	 * -1 when the detail screen was opened without a course id.
	 */
	private final long courseId;
	/**
	 * False whenever the featured-lines-only speak setting is off or the dialog has no featured
	 * lines.
	 */
	private final boolean speakFeatureProgressCompleted;

	public EcDialogDetailUpdateUiEvent(EcDialog ecDialog, String image_url, int watchProgress, int learnProgress,
			int speakProgress, long courseId, boolean speakFeatureProgressCompleted) {
		this.ecDialog = ecDialog;
		this.image_url = image_url;
		this.watchProgress = watchProgress;
		this.learnProgress = learnProgress;
		this.speakProgress = speakProgress;
		this.courseId = courseId;
		this.speakFeatureProgressCompleted = speakFeatureProgressCompleted;
	}

	public EcDialog getEcDialog() {
		return ecDialog;
	}

	public String getImage_url() {
		return image_url;
	}

	public int getWatchProgress() {
		return watchProgress;
	}

	public int getLearnProgress() {
		return learnProgress;
	}

	public int getSpeakProgress() {
		return speakProgress;
	}

	public long getCourseId() {
		return courseId;
	}

	public boolean isSpeakFeatureProgressCompleted() {
		return speakFeatureProgressCompleted;
	}
}
