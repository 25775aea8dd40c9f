package com.galteren.android.core.speakresult;

import com.galteren.android.core.util.EcConstants.SpokenLineStatus;

/**
 * The recognizer's verdict on a take: status, points out of the line's maximum, score (0..1),
 * and for a rejected take its rejection code (1 too loud, 2 or 6 too quiet, 3 poor SNR, 4 junk
 * noise, 5 empty file).
 */
public class SpeakResultScore {

	SpokenLineStatus status;
	int linePoints;
	int maxPoints;
	double score;
	int errorCode;
	int rejectionCode;

	public SpokenLineStatus getStatus() {
		return status;
	}

	public int getLinePoints() {
		return linePoints;
	}

	public int getMaxPoints() {
		return maxPoints;
	}

	public double getScore() {
		return score;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getRejectionCode() {
		return rejectionCode;
	}
}
