/*
 * Averages the point scores of a dialog's spoken lines, either from a list or from the values of a
 * line-to-spoken-line map.
 */
package com.galteren.android.core.util;

import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.progress.EcSpokenLine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The dialog's speak score: the mean of its spoken lines' point scores (0..1).
 */
public class SpeakScoreUtil {

	public static double getDialogSpeakScore(Map<EcLine, EcSpokenLine> spokenLineMap) {
		return getDialogSpeakScore(new ArrayList<EcSpokenLine>(spokenLineMap.values()));
	}

	public static double getDialogSpeakScore(List<EcSpokenLine> spokenLines) {
		double total = 0;
		int count = 0;
		for (EcSpokenLine line : spokenLines) {
			if (line != null) {
				total += line.getPointsScore();
				count++;
			}
		}
		// Null entries count neither in the total nor in the divisor, and an empty or all-null
		// list gives 0. For example, scores 0.5, null and 1.0 give 1.5 / 2 = 0.75.
		return count == 0 ? 0 : total / count;
	}
}
