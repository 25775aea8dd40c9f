package com.galteren.android.core.newdesign.events;

/**
 * A player fragment is ready for the dialog loaded at the given time.
 */
public class EcVideoFragmentReadyEvent {

	private final long loadTimestamp;
	private final String name;

	public EcVideoFragmentReadyEvent(long loadTimestamp, String name) {
		this.loadTimestamp = loadTimestamp;
		this.name = name;
	}

	public long getLoadTimestamp() {
		return loadTimestamp;
	}

	public String getName() {
		return name;
	}
}
