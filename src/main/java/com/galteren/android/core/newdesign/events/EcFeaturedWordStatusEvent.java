/*
 * Pairs the featured word that learn mode is asking for with the index of its line. A subscriber
 * thus learns both which word is expected and on which line.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcWord;

/**
 * The featured word being asked for in learn mode.
 */
public class EcFeaturedWordStatusEvent {

	private final EcWord featuredWord;
	private final int lineIndex;

	public EcFeaturedWordStatusEvent(EcWord featuredWord, int lineIndex) {
		this.featuredWord = featuredWord;
		this.lineIndex = lineIndex;
	}

	public EcWord getFeaturedWord() {
		return featuredWord;
	}

	public int getLineIndex() {
		return lineIndex;
	}
}
