package com.galteren.android.core.newdesign.events;

/**
 * Try again was tapped on the post-roll.
 */
public class EcPostRollTryAgainButtonEvent {
}
