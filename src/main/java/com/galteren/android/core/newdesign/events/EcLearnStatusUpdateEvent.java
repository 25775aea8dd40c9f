package com.galteren.android.core.newdesign.events;

/**
 * The learned state of the current line changed.
 */
public class EcLearnStatusUpdateEvent {

	private final boolean lineCompleted;
	private final boolean hasCorrectAnswer;

	public EcLearnStatusUpdateEvent(boolean lineCompleted, boolean hasCorrectAnswer) {
		this.lineCompleted = lineCompleted;
		this.hasCorrectAnswer = hasCorrectAnswer;
	}
}
