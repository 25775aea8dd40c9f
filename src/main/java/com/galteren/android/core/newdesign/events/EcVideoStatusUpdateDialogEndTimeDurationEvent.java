/*
 * Immutable event carrying one int duration, set once at construction and read back unchanged by
 * whoever handles it.
 */
package com.galteren.android.core.newdesign.events;

/**
 * The video duration is known (ms).
 */
public class EcVideoStatusUpdateDialogEndTimeDurationEvent {

	private final int duration;

	public EcVideoStatusUpdateDialogEndTimeDurationEvent(int duration) {
		this.duration = duration;
	}

	public int getDuration() {
		return duration;
	}
}
