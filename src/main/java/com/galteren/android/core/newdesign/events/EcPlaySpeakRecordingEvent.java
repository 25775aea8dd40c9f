package com.galteren.android.core.newdesign.events;

/**
 * Play the learner's take back.
 */
public class EcPlaySpeakRecordingEvent {
}
