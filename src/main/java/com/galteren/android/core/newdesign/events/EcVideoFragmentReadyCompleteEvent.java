package com.galteren.android.core.newdesign.events;

/**
 * All player fragments are ready.
 */
public class EcVideoFragmentReadyCompleteEvent {
}
