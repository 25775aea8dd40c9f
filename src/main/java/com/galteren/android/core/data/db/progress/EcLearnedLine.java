package com.galteren.android.core.data.db.progress;

import com.galteren.android.core.util.EcConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A line of learn mode with the featured words typed so far.
 */
public class EcLearnedLine implements Serializable {

	private static final long serialVersionUID = 1L;

	private long lineId;
	private int progressStatus;
	private List<EcLearnedWord> learnedWords = new ArrayList<EcLearnedWord>();

	public long getLineId() {
		return lineId;
	}

	public int getProgressStatus() {
		return progressStatus;
	}

	public boolean isCompleted() {
		return progressStatus == EcConstants.ProgressStatus.COMPLETED.getValue();
	}

	public List<EcLearnedWord> getLearnedWords() {
		return learnedWords;
	}
}
