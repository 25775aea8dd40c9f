package com.galteren.android.core.newdesign.events;

/**
 * Try loading the video again.
 */
public class EcRetryVideoLoadingEvent {
}
