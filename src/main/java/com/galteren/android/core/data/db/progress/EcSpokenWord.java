package com.galteren.android.core.data.db.progress;

import java.io.Serializable;

/**
 * A word of a spoken line and how it was said.
 */
public class EcSpokenWord implements Serializable {

	private static final long serialVersionUID = 1L;

	private long wordInstanceId;
	private int status;

	public EcSpokenWord() {
	}

	public EcSpokenWord(long wordInstanceId, int status) {
		this.wordInstanceId = wordInstanceId;
		this.status = status;
	}

	public long getWordInstanceId() {
		return wordInstanceId;
	}

	public int getStatus() {
		return status;
	}
}
