package com.galteren.android.core.newdesign.events;

/**
 * A line was picked on the line indicator.
 */
public class EcLineIndicatorSelectedEvent {

	private final int selectedLineIndex;

	public EcLineIndicatorSelectedEvent(int selectedLineIndex) {
		this.selectedLineIndex = selectedLineIndex;
	}

	public int getSelectedLineIndex() {
		return selectedLineIndex;
	}
}
