package com.galteren.android.core.newdesign.events;

/**
 * The slow-speak audio of a line ended.
 */
public class EcSlowSpeakEndEvent {

	private final int lineIndex;

	public EcSlowSpeakEndEvent(int lineIndex) {
		this.lineIndex = lineIndex;
	}

	public int getLineIndex() {
		return lineIndex;
	}
}
