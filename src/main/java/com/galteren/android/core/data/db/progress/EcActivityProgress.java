package com.galteren.android.core.data.db.progress;

import com.galteren.android.core.util.EcConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Progress of one activity (watch, learn or speak) of a dialog: the share done (0..1), the status
 * and the lines done so far.
 */
public class EcActivityProgress implements Serializable {

	private static final long serialVersionUID = 1L;

	private long activityId;
	private double progress;
	private int progressStatus;
	private List<EcWatchedLine> watchedLines = new ArrayList<EcWatchedLine>();
	private List<EcLearnedLine> learnedLines = new ArrayList<EcLearnedLine>();
	private List<EcSpokenLine> spokenLines = new ArrayList<EcSpokenLine>();

	public EcActivityProgress() {
	}

	public EcActivityProgress(long activityId) {
		this.activityId = activityId;
	}

	public long getActivityId() {
		return activityId;
	}

	public double getProgress() {
		return progress;
	}

	public int getProgressStatus() {
		return progressStatus;
	}

	public boolean isCompleted() {
		return progressStatus == EcConstants.ProgressStatus.COMPLETED.getValue();
	}

	public List<EcWatchedLine> getWatchedLines() {
		return watchedLines;
	}

	public List<EcLearnedLine> getLearnedLines() {
		return learnedLines;
	}

	public List<EcSpokenLine> getSpokenLines() {
		return spokenLines;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public void setProgressStatus(int progressStatus) {
		this.progressStatus = progressStatus;
	}

	/*
	 * The lines are read together with the progress from the store, so there is no cached list
	 * to drop before reading them again.
	 */
	public void resetWatchedLines() {
	}

	public void resetLearnedLines() {
	}

	public void resetSpokenLines() {
	}
}
