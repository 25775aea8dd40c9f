/*
 * Immutable event holding the line whose cue the video reached and that line's index; both are set
 * once and stored without checks.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcLine;

/**
 * The video reached the start of a line.
 */
public class EcVideoLineCueStarted {

	private final EcLine ecLine;
	private final int lineIndex;

	public EcVideoLineCueStarted(EcLine ecLine, int lineIndex) {
		this.ecLine = ecLine;
		this.lineIndex = lineIndex;
	}

	public EcLine getEcLine() {
		return ecLine;
	}

	public int getLineIndex() {
		return lineIndex;
	}
}
