package com.galteren.android.core.newdesign.events;

/**
 * Show the post-roll for all activities completed.
 */
public class EcPostRollShowCompletedAllActivitiesEvent {
}
