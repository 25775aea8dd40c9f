package com.galteren.android.core.newdesign.events;

/**
 * The take is being scored.
 */
public class EcRecordStartProcessingEvent {
}
