package com.galteren.android.core.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fade animations of the player's status texts.
 */
public class FadeAnimations {

	/** Shows the view and fades it out over the given time, then hides it. */
	public static void fadeOut(final View view, final Animation.AnimationListener listener, int durationMs) {
		AlphaAnimation fade = new AlphaAnimation(1f, 0f);
		fade.setDuration(durationMs);
		fade.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (listener != null) {
					listener.onAnimationStart(animation);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				if (listener != null) {
					listener.onAnimationEnd(animation);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				if (listener != null) {
					listener.onAnimationRepeat(animation);
				}
			}
		});
		view.setVisibility(View.VISIBLE);
		view.startAnimation(fade);
	}
}
