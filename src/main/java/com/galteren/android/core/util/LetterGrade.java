package com.galteren.android.core.util;

import android.content.Context;

import com.galteren.android.core.data.Progress;

/**
 * Score (0..1) to letter grade, through the grade thresholds of Progress (assets/grades.json).
 */
public class LetterGrade {

	private Context context;

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public String getLetterGrade(double score) {
		return Progress.getLetterGrade(context, score);
	}
}
