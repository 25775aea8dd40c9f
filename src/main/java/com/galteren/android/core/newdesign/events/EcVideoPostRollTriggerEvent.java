package com.galteren.android.core.newdesign.events;

/**
 * The post-roll is due, at once or after a delay.
 */
public class EcVideoPostRollTriggerEvent {

	private final boolean delayTrigger;

	public EcVideoPostRollTriggerEvent(boolean delayTrigger) {
		this.delayTrigger = delayTrigger;
	}

	public boolean isDelayTrigger() {
		return delayTrigger;
	}
}
