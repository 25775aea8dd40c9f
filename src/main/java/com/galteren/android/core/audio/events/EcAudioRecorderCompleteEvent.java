/*
 * Carries the recognizer's scored result from the recording thread to subscribers; the recorder
 * passes the recognizer subclass.
 */
package com.galteren.android.core.audio.events;

import com.galteren.android.core.speakresult.SpeakResult;

/**
 * A take was scored by the recognizer.
 */
public class EcAudioRecorderCompleteEvent {

	private final SpeakResult speakResult;

	public EcAudioRecorderCompleteEvent(SpeakResult speakResult) {
		this.speakResult = speakResult;
	}

	public SpeakResult getSpeakResult() {
		return speakResult;
	}
}
