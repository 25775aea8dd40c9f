/*
 * Immutable event bundling the grades of one scored take: the grade for this line, the grade
 * accumulated so far, and a state string, each stored exactly as passed, null included.
 */
package com.galteren.android.core.newdesign.events;

/**
 * The grades of a scored take.
 */
public class EcRecordResultEvent {

	private final String lineLetterGrade;
	private final String accumulatedLetterGrade;
	private final String state;

	public EcRecordResultEvent(String lineLetterGrade, String accumulatedLetterGrade, String state) {
		this.lineLetterGrade = lineLetterGrade;
		this.accumulatedLetterGrade = accumulatedLetterGrade;
		this.state = state;
	}

	public String getLineLetterGrade() {
		return lineLetterGrade;
	}

	public String getAccumulatedLetterGrade() {
		return accumulatedLetterGrade;
	}

	public String getState() {
		return state;
	}
}
