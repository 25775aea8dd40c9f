package com.galteren.android.core.newdesign.events;

/**
 * The network went away (tag tells where).
 */
public class Net_Error {

	private final int tag;

	public Net_Error(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}
}
