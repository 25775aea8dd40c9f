/*
 * Immutable event with one flag, whether the post-roll is on screen, fixed at construction and
 * read back through its getter.
 */
package com.galteren.android.core.newdesign.events;

/**
 * Whether the post-roll is showing.
 */
public class EcPostRollResetFlagEvent {

	private final boolean isPostRollShowing;

	public EcPostRollResetFlagEvent(boolean isPostRollShowing) {
		this.isPostRollShowing = isPostRollShowing;
	}

	public boolean getIsPostRollShowing() {
		return isPostRollShowing;
	}
}
