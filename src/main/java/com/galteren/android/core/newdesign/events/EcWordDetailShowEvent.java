/*
 * Immutable request to show the detail for a word at a line index; in learn mode
 * EcTranscriptFragment opens its answer box for it, and ignores the event when the word is null.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcWord;

/**
 * Show the word detail.
 */
public class EcWordDetailShowEvent {

	private final EcWord ecWord;
	private final int lineIndex;
	private final boolean playOnShow;

	public EcWordDetailShowEvent(EcWord ecWord, int lineIndex, boolean playOnShow) {
		this.ecWord = ecWord;
		this.lineIndex = lineIndex;
		this.playOnShow = playOnShow;
	}

	public EcWord getEcWord() {
		return ecWord;
	}

	public int getLineIndex() {
		return lineIndex;
	}
}
