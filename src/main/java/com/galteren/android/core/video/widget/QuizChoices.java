package com.galteren.android.core.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One answer of a quiz question, tapped to choose it.
 */
public class QuizChoices extends TextView {

	public QuizChoices(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}
}
