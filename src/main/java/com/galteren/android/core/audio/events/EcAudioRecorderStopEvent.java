package com.galteren.android.core.audio.events;

/**
 * The recorder stopped.
 */
public class EcAudioRecorderStopEvent {
}
