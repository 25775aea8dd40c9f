package com.galteren.android.core.newdesign.events;

/**
 * The transcript asks to pause the video.
 */
public class EcTranscriptPauseVideoEvent {
}
