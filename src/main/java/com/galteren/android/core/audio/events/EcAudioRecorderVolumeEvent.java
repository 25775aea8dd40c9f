package com.galteren.android.core.audio.events;

/**
 * The input volume (0..1) for the VU meter.
 */
public class EcAudioRecorderVolumeEvent {

	private final float volume;

	public EcAudioRecorderVolumeEvent(float volume) {
		this.volume = volume;
	}

	public float getVolume() {
		return volume;
	}
}
