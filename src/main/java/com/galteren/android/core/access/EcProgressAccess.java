package com.galteren.android.core.access;

import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.util.SpeakScoreUtil;

/**
 * Read access to the learner's progress for the host app's screens.
 */
public class EcProgressAccess {

	/** The speak grade (0..1) of a speak activity progress: the mean score of its spoken lines. */
	public static double getNumericGrade(EcActivityProgress speakProgress) {
		return SpeakScoreUtil.getDialogSpeakScore(speakProgress.getSpokenLines());
	}
}
