package com.galteren.android.core.newdesign.events;

/**
 * Show the post-roll.
 */
public class EcPostRollShowEvent {
}
