package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.util.EcConstants.ActivityType;

/**
 * Asks the dialog detail screen to start the player in the given mode.
 */
public class EcDialogStartPlayerEvent {

	private final ActivityType activityType;
	private final boolean playOnLoad;

	public EcDialogStartPlayerEvent(ActivityType activityType) {
		this(activityType, false);
	}

	public EcDialogStartPlayerEvent(ActivityType activityType, boolean playOnLoad) {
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
