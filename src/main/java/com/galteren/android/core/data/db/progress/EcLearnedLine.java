/*
 * Records learn-mode progress for one line: a stored status and the EcLearnedWord entries for the
 * featured words typed so far. Completion can be read two ways. isCompleted() compares the stored
 * status with COMPLETED. isCompleted(featuredWords) works it out from the words themselves,
 * looking each one up by word instance id.
 */
package com.galteren.android.core.data.db.progress;

import com.galteren.android.core.data.db.content.EcWord;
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

	public EcLearnedLine() {
	}

	public EcLearnedLine(long lineId) {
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

	public List<EcLearnedWord> getLearnedWords() {
		return learnedWords;
	}

	public void setProgressStatus(int progressStatus) {
		this.progressStatus = progressStatus;
	}

	/** Every featured word of the line was typed right. */
	public boolean isCompleted(List<EcWord> featuredWords) {
		// An empty featured-word list gives true, since no word can fail the check.
		for (EcWord word : featuredWords) {
			// The id is unboxed, so a featured word with a null instance id throws
			// NullPointerException.
			EcLearnedWord learned = getLearnedWord(word.getWordInstanceId().longValue());
			// A word with no entry yet counts the same as one answered wrong.
			if (learned == null || learned.getState() != EcConstants.LearnedWordState.CORRECT.getValue()) {
				return false;
			}
		}
		return true;
	}

	public EcLearnedWord getLearnedWord(long wordInstanceId) {
		// Linear scan. With duplicate ids the first entry wins, and null means the word has not
		// been typed yet.
		for (EcLearnedWord learned : learnedWords) {
			if (learned.getWordInstanceId() == wordInstanceId) {
				return learned;
			}
		}
		return null;
	}
}
