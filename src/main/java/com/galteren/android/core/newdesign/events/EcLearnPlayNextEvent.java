package com.galteren.android.core.newdesign.events;

/**
 * Learn mode goes on (to the next line when asked).
 */
public class EcLearnPlayNextEvent {

	private final boolean playNextLine;

	public EcLearnPlayNextEvent(boolean playNextLine) {
		this.playNextLine = playNextLine;
	}

	public boolean isPlayNextLine() {
		return playNextLine;
	}
}
