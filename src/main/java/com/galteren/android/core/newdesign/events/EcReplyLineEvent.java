/*
 * Immutable request to replay the line at an index, with a flag set when the request comes from
 * keyboard slow speak; both values are fixed at construction.
 */
package com.galteren.android.core.newdesign.events;

/**
 * Replay a line.
 */
public class EcReplyLineEvent {

	private final int currentLineIndex;
	private final boolean fromKeyboardSlowSpeak;

	public EcReplyLineEvent(int currentLineIndex, boolean fromKeyboardSlowSpeak) {
		this.currentLineIndex = currentLineIndex;
		this.fromKeyboardSlowSpeak = fromKeyboardSlowSpeak;
	}

	public int getCurrentLineIndex() {
		return currentLineIndex;
	}

	public boolean isFromKeyboardSlowSpeak() {
		return fromKeyboardSlowSpeak;
	}
}
