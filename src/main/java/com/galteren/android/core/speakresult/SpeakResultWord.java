package com.galteren.android.core.speakresult;

import com.galteren.android.core.util.EcConstants.SpokenWordEvaluation;
import com.galteren.android.core.util.EcConstants.SpokenWordStatus;

/**
 * How one word of the line was said, and where it is in the take (ms).
 */
public class SpeakResultWord {

	Long wordInstanceId;
	Long wordRootId;
	SpokenWordStatus status;
	SpokenWordEvaluation evaluation;
	long startTime;
	long endTime;

	public Long getWordInstanceId() {
		return wordInstanceId;
	}

	public Long getWordRootId() {
		return wordRootId;
	}

	public SpokenWordStatus getStatus() {
		return status;
	}

	public SpokenWordEvaluation getEvaluation() {
		return evaluation;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
