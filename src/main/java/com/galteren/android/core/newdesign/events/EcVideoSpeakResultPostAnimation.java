package com.galteren.android.core.newdesign.events;

/**
 * The grade animation of a take ended.
 */
public class EcVideoSpeakResultPostAnimation {

	private final String lineState;

	public EcVideoSpeakResultPostAnimation(String lineState) {
		this.lineState = lineState;
	}

	public String getLineState() {
		return lineState;
	}
}
