package com.galteren.android.core.newdesign.events;

/**
 * Start recording the line.
 */
public class EcStartSpeakRecordingEvent {
}
