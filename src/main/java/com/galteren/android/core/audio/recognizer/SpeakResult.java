package com.galteren.android.core.audio.recognizer;

/**
 * The recognizer's answer as the recorder and the audio players hand it to their listeners; the
 * same result as speakresult.SpeakResult.
 */
public class SpeakResult extends com.galteren.android.core.speakresult.SpeakResult {
}
