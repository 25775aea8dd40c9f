/*
 * Immutable event naming the activity type the player should restart in; the type is stored as
 * passed, with no null check.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.util.EcConstants.ActivityType;

/**
 * Restart the player in the given mode.
 */
public class EcRestartVideoPlayerEvent {

	private final ActivityType activityType;

	public EcRestartVideoPlayerEvent(ActivityType activityType) {
		this.activityType = activityType;
	}

	public ActivityType getActivityType() {
		return activityType;
	}
}
