package com.galteren.android.core.newdesign.events;

/**
 * Close the player.
 */
public class FinishPlay {
}
