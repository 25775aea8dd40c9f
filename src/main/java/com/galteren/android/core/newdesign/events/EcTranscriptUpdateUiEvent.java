package com.galteren.android.core.newdesign.events;

/**
 * The transcript should redraw its progress.
 */
public class EcTranscriptUpdateUiEvent {
}
