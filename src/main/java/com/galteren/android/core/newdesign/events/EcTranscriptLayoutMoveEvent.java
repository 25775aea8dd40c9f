package com.galteren.android.core.newdesign.events;

/**
 * Move the transcript layout by a height.
 */
public class EcTranscriptLayoutMoveEvent {

	private final float height;

	public EcTranscriptLayoutMoveEvent(float height) {
		this.height = height;
	}

	public float getHeight() {
		return height;
	}
}
