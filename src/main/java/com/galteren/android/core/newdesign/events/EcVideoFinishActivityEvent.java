package com.galteren.android.core.newdesign.events;

/**
 * Close the player; Continue asks for the next mode.
 */
public class EcVideoFinishActivityEvent {

	private boolean continueBtnPressed;

	public EcVideoFinishActivityEvent() {
	}

	public EcVideoFinishActivityEvent(boolean continueBtnPressed) {
		this.continueBtnPressed = continueBtnPressed;
	}

	public boolean isContinueBtnPressed() {
		return continueBtnPressed;
	}
}
