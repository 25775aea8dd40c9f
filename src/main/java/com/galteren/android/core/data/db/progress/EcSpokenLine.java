/*
 * Keeps speak-mode progress for one line: the recognizer's points out of a maximum, a score, a
 * grade, a status and the per-word results. setResult replaces all of these together, so values
 * from an earlier take never mix with a new one. getPointsScore derives a 0..1 share from points
 * and maxPoints, which stay null until the first result.
 */
package com.galteren.android.core.data.db.progress;

import com.galteren.android.core.util.EcConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A line of speak mode: the recognizer's points, score and grade for the best take.
 */
public class EcSpokenLine implements Serializable {

	private static final long serialVersionUID = 1L;

	private long lineId;
	/**
	 * Boxed so that "no result yet" (null) stays distinct from a result of 0 points.
	 */
	private Integer points;
	private Integer maxPoints;
	private double score;
	private String grade;
	private int progressStatus;
	private List<EcSpokenWord> spokenWords = new ArrayList<EcSpokenWord>();

	public EcSpokenLine() {
	}

	public EcSpokenLine(long lineId) {
		this.lineId = lineId;
	}

	public long getLineId() {
		return lineId;
	}

	public Integer getPoints() {
		return points;
	}

	public Integer getMaxPoints() {
		return maxPoints;
	}

	public double getScore() {
		return score;
	}

	public String getGrade() {
		return grade;
	}

	public int getProgressStatus() {
		return progressStatus;
	}

	public boolean isCompleted() {
		return progressStatus == EcConstants.ProgressStatus.COMPLETED.getValue();
	}

	/** Points over the line's maximum, 0 when either is unknown. */
	public double getPointsScore() {
		// A missing value or a zero maximum gives 0 instead of dividing. For example, 7 points of
		// 10 gives 0.7.
		if (points == null || maxPoints == null || maxPoints.intValue() == 0) {
			return 0;
		}
		return points.doubleValue() / maxPoints.doubleValue();
	}

	public List<EcSpokenWord> getSpokenWords() {
		return spokenWords;
	}

	/** Takes the recognizer's result for the line. */
	public void setResult(int points, int maxPoints, double score, String grade, int progressStatus, List<EcSpokenWord> spokenWords) {
		this.points = points;
		this.maxPoints = maxPoints;
		this.score = score;
		this.grade = grade;
		this.progressStatus = progressStatus;
		// The given list is kept as the field itself and replaces the initial empty list.
		this.spokenWords = spokenWords;
	}
}
