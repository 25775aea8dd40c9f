/*
 * Immutable event for playback starting, carrying the position it started from, the current line
 * and that line's index; all three are set once in the constructor.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcLine;

/**
 * The video started playing.
 */
public class EcVideoStartedEvent {

	private final int position;
	private final EcLine ecLine;
	private final int lineIndex;

	public EcVideoStartedEvent(int position, EcLine ecLine, int lineIndex) {
		this.position = position;
		this.ecLine = ecLine;
		this.lineIndex = lineIndex;
	}

	public int getPosition() {
		return position;
	}

	public EcLine getEcLine() {
		return ecLine;
	}

	public int getLineIndex() {
		return lineIndex;
	}
}
