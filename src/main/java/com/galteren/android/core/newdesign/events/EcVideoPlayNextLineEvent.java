/*
 * Immutable event naming the line the player moves to and its index; EcTranscriptFragment turns
 * its pager and indicator to that index and ignores indexes outside its list.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcLine;

/**
 * The player moves on to a line.
 */
public class EcVideoPlayNextLineEvent {

	private final EcLine ecLine;
	private final int lineIndex;

	public EcVideoPlayNextLineEvent(EcLine ecLine, int lineIndex) {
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
