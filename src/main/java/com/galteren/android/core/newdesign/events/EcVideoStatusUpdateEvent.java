/*
 * Immutable event giving a word, the index of its line and an int word state; EcTranscriptFragment
 * posts one whenever a status animation ends, copying that event's three values.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcWord;

/**
 * The status of a featured word.
 */
public class EcVideoStatusUpdateEvent {

	private final EcWord ecWord;
	private final int lineIndex;
	private final int wordState;

	public EcVideoStatusUpdateEvent(EcWord ecWord, int lineIndex, int wordState) {
		this.ecWord = ecWord;
		this.lineIndex = lineIndex;
		this.wordState = wordState;
	}

	public EcWord getEcWord() {
		return ecWord;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public int getWordState() {
		return wordState;
	}
}
