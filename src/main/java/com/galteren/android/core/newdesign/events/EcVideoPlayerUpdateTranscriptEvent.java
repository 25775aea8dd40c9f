package com.galteren.android.core.newdesign.events;

/**
 * Show a line in the transcript.
 */
public class EcVideoPlayerUpdateTranscriptEvent {

	private final int lineIndex;

	public EcVideoPlayerUpdateTranscriptEvent(int lineIndex) {
		this.lineIndex = lineIndex;
	}

	public int getLineIndex() {
		return lineIndex;
	}
}
