package com.galteren.android.core.audio.events;

/**
 * Recording failed.
 */
public class EcAudioRecorderErrorEvent {
}
