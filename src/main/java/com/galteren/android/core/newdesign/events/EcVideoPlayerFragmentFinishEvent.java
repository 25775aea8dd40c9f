/*
 * Immutable event carrying the error message explaining why the player fragment stops; the message
 * is stored as passed and may be null.
 */
package com.galteren.android.core.newdesign.events;

/**
 * The player fragment cannot go on.
 */
public class EcVideoPlayerFragmentFinishEvent {

	private final String errorMessage;

	public EcVideoPlayerFragmentFinishEvent(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
