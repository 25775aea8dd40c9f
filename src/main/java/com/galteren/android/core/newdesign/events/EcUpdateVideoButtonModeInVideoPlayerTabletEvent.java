package com.galteren.android.core.newdesign.events;

/**
 * A tablet layout updates its video button.
 */
public class EcUpdateVideoButtonModeInVideoPlayerTabletEvent {
}
