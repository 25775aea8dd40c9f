package com.galteren.android.core.audio.events;

/**
 * The recorder is ready.
 */
public class EcAudioRecorderReadyEvent {
}
