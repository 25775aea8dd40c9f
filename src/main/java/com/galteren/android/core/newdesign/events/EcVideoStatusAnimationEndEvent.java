/*
 * Immutable event posted when a word's status animation ends; EcTranscriptFragment forwards its
 * word, line index and word state unchanged inside an EcVideoStatusUpdateEvent.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcWord;

/**
 * The status text animation ended.
 */
public class EcVideoStatusAnimationEndEvent {

	private final EcWord ecWord;
	private final int lineIndex;
	private final int wordState;

	public EcVideoStatusAnimationEndEvent(EcWord ecWord, int lineIndex, int wordState) {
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
