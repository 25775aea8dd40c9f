package com.galteren.android.core.data.db.progress;

import java.io.Serializable;

/**
 * A featured word typed in learn mode and its state.
 */
public class EcLearnedWord implements Serializable {

	private static final long serialVersionUID = 1L;

	private long wordInstanceId;
	private int state;
	private String incorrectAnswer;

	public EcLearnedWord() {
	}

	public EcLearnedWord(long wordInstanceId) {
		this.wordInstanceId = wordInstanceId;
	}

	public long getWordInstanceId() {
		return wordInstanceId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** The last wrong answer typed, null after a right one. */
	public String getIncorrectAnswer() {
		return incorrectAnswer;
	}

	public void setIncorrectAnswer(String incorrectAnswer) {
		this.incorrectAnswer = incorrectAnswer;
	}
}
