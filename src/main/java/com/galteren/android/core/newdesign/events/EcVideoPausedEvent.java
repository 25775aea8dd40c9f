/*
 * Immutable event for a pause, carrying the playback position as an int and the line current at
 * that moment, both stored as passed.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcLine;

/**
 * The video paused.
 */
public class EcVideoPausedEvent {

	private final int position;
	private final EcLine ecLine;

	public EcVideoPausedEvent(int position, EcLine ecLine) {
		this.position = position;
		this.ecLine = ecLine;
	}

	public int getPosition() {
		return position;
	}

	public EcLine getEcLine() {
		return ecLine;
	}
}
