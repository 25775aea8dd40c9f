/*
 * Event for the video reaching a line's end; its three constructors fill progressively more
 * fields, and any field left out keeps the Java default, so lineIndex reads 0 and hasAudio reads
 * false.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcLine;

/**
 * The video reached the end of a line.
 */
public class EcVideoLineEndEvent {

	private EcLine ecLine;
	private int lineIndex;
	private boolean hasAudio;

	/**
	 * With this constructor getLineIndex returns 0, the same value as a real first line;
	 * EcTranscriptFragment looks the index up from the line itself with indexOf.
	 */
	public EcVideoLineEndEvent(EcLine ecLine) {
		this.ecLine = ecLine;
	}

	public EcVideoLineEndEvent(EcLine ecLine, int lineIndex) {
		this.ecLine = ecLine;
		this.lineIndex = lineIndex;
	}

	public EcVideoLineEndEvent(EcLine ecLine, int lineIndex, boolean hasAudio) {
		this.ecLine = ecLine;
		this.lineIndex = lineIndex;
		this.hasAudio = hasAudio;
	}

	public EcLine getEcLine() {
		return ecLine;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public boolean getHasAudio() {
		return hasAudio;
	}
}
