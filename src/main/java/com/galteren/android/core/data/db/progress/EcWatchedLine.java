/*
 * Tracks whether one watch-mode line has been watched, as an int status that isCompleted compares
 * with ProgressStatus.COMPLETED. The no-argument constructor leaves lineId and the status at 0
 * until they are set.
 */
package com.galteren.android.core.data.db.progress;

import com.galteren.android.core.util.EcConstants;

import java.io.Serializable;

/**
 * A line of watch mode and whether it was watched.
 */
public class EcWatchedLine implements Serializable {

	private static final long serialVersionUID = 1L;

	private long lineId;
	private int progressStatus;

	public EcWatchedLine() {
	}

	public EcWatchedLine(long lineId) {
		this.lineId = lineId;
	}

	public long getLineId() {
		return lineId;
	}

	public int getProgressStatus() {
		return progressStatus;
	}

	public boolean isCompleted() {
		return progressStatus == EcConstants.ProgressStatus.COMPLETED.getValue();
	}

	public void setProgressStatus(int progressStatus) {
		this.progressStatus = progressStatus;
	}
}
