/*
 * Draws a single left-anchored bar whose width is the last level passed to update, as a fraction
 * of the view's width.
 */
package com.galteren.android.core.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar showing the microphone's input level while recording.
 */
public class VUMeterView extends View {

	private final Paint paint = new Paint();
	private float level;

	public VUMeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF43A047);
	}

	/** Level 0..1. */
	public void update(float volume) {
		// Out-of-range input is clamped first, so 1.4 draws a full bar and -0.2 draws none.
		// invalidate then schedules the redraw.
		level = Math.max(0f, Math.min(1f, volume));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth() * level, getHeight(), paint);
	}
}
