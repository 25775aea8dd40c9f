package com.galteren.android.core.newdesign.events;

/**
 * Record was tapped.
 */
public class EcRecordStartButtonClickedEvent {
}
