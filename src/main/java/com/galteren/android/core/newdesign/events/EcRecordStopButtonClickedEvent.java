package com.galteren.android.core.newdesign.events;

/**
 * Stop recording was tapped.
 */
public class EcRecordStopButtonClickedEvent {
}
