package com.galteren.android.core.newdesign.events;

/**
 * Play a word out of the learner's take (ms).
 */
public class EcWordStudyCardPlayRecorderWordEvent {

	private final long startTime;
	private final long endTime;

	public EcWordStudyCardPlayRecorderWordEvent(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
