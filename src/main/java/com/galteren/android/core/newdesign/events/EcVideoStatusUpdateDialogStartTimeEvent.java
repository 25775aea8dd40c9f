/*
 * Immutable event carrying one int position, set once at construction and read back unchanged by
 * its receivers.
 */
package com.galteren.android.core.newdesign.events;

/**
 * The video position (ms).
 */
public class EcVideoStatusUpdateDialogStartTimeEvent {

	private final int startTime;

	public EcVideoStatusUpdateDialogStartTimeEvent(int startTime) {
		this.startTime = startTime;
	}

	public int getStartTime() {
		return startTime;
	}
}
