package com.galteren.android.core.newdesign.events;

/**
 * The transcript moved by a height.
 */
public class EcTranscriptMoveEvent {

	private final int movementHeight;

	public EcTranscriptMoveEvent(int movementHeight) {
		this.movementHeight = movementHeight;
	}
}
