package com.galteren.android.core.data.db.progress;

import java.io.Serializable;

/**
 * A featured word typed in learn mode and its state.
 */
public class EcLearnedWord implements Serializable {

	private static final long serialVersionUID = 1L;

	private long wordInstanceId;
	private int state;

	public long getWordInstanceId() {
		return wordInstanceId;
	}

	public int getState() {
		return state;
	}
}
