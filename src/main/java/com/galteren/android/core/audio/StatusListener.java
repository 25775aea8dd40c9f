package com.galteren.android.core.audio;

import com.galteren.android.core.audio.recognizer.SpeakResult;

/**
 * Outcome of a recording or a playback; called off the UI thread.
 */
public interface StatusListener {

	void onError(String msg);

	void onComplete(SpeakResult result);

	void onCancel();
}
