package com.galteren.android.core.newdesign.events;

/**
 * The transcript asks to play the video.
 */
public class EcTranscriptPlayVideoEvent {
}
