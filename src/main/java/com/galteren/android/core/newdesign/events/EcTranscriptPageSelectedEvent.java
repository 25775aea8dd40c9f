/*
 * EcTranscriptFragment posts this only after a user swipe, with the zero-based page index, which
 * is also the line's index in that mode's line list.
 */
package com.galteren.android.core.newdesign.events;

/**
 * A transcript page was selected.
 */
public class EcTranscriptPageSelectedEvent {

	private final int pageSelected;

	public EcTranscriptPageSelectedEvent(int pageSelected) {
		this.pageSelected = pageSelected;
	}

	public int getPageSelected() {
		return pageSelected;
	}
}
