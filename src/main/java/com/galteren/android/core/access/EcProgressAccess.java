package com.galteren.android.core.access;

import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.util.SpeakScoreUtil;

/**
 * Read access to stored progress for the app: the speak activity's numeric grade (0..1).
 */
public class EcProgressAccess {

	public static double getNumericGrade(EcActivityProgress speakActivityProgress) {
		return SpeakScoreUtil.getDialogSpeakScore(speakActivityProgress.getSpokenLines());
	}
}
