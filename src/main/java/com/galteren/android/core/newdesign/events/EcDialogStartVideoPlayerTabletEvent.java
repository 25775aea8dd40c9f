package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.util.EcConstants.ActivityType;

/**
 * Asks a tablet layout to start the player in the given mode.
 */
public class EcDialogStartVideoPlayerTabletEvent {

	private final ActivityType activityType;
	private final boolean playOnLoad;

	public EcDialogStartVideoPlayerTabletEvent(ActivityType activityType, boolean playOnLoad) {
		this.activityType = activityType;
		this.playOnLoad = playOnLoad;
	}

	public ActivityType getActivityType() {
		return activityType;
	}

	public boolean isPlayOnLoad() {
		return playOnLoad;
	}
}
