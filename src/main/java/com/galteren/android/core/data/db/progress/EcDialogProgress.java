/*
 * Holds a learner's progress on one dialog as a dialog-level status plus three EcActivityProgress
 * parts, one each for watch, learn and speak. Callers fill the parts through the setters and read
 * each mode back on its own. EcDialogDetailActivity turns each part's share into a 0-100 percent.
 * Any part may still be null when read, so readers check first.
 */
package com.galteren.android.core.data.db.progress;

import java.io.Serializable;

/**
 * A learner's progress on one dialog: one activity progress per mode.
 */
public class EcDialogProgress implements Serializable {

	private static final long serialVersionUID = 1L;

	private long dialogId;
	private int progressStatus;
	private EcActivityProgress watchActivityProgress;
	private EcActivityProgress learnActivityProgress;
	private EcActivityProgress speakActivityProgress;

	/**
	 * The no-argument constructor leaves dialogId at 0 and all three activity parts null.
	 */
	public EcDialogProgress() {
	}

	public EcDialogProgress(long dialogId) {
		this.dialogId = dialogId;
	}

	public long getDialogId() {
		return dialogId;
	}

	public int getProgressStatus() {
		return progressStatus;
	}

	public EcActivityProgress getWatchActivityProgress() {
		return watchActivityProgress;
	}

	public EcActivityProgress getLearnActivityProgress() {
		return learnActivityProgress;
	}

	public EcActivityProgress getSpeakActivityProgress() {
		return speakActivityProgress;
	}

	public void setProgressStatus(int progressStatus) {
		this.progressStatus = progressStatus;
	}

	public void setWatchActivityProgress(EcActivityProgress watchActivityProgress) {
		this.watchActivityProgress = watchActivityProgress;
	}

	public void setLearnActivityProgress(EcActivityProgress learnActivityProgress) {
		this.learnActivityProgress = learnActivityProgress;
	}

	public void setSpeakActivityProgress(EcActivityProgress speakActivityProgress) {
		this.speakActivityProgress = speakActivityProgress;
	}
}
