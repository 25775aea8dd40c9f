/*
 * Holds one user's study progress entries as public string fields, each set to an empty string at
 * construction so none starts null.
 */
package com.dalvoto.honorstudy.huawei.bean;

public class StudyInfo {
	public String strUserId;
	public String strDialogId;
	public String strWatchProgress;
	public String strLearnProgress;
	public String strSpeakScore;
	public String strSpeakProgress;
	public String fromSys;

	public StudyInfo() {
		strUserId = "";
		strDialogId = "";
		strWatchProgress = "";
		strLearnProgress = "";
		strSpeakScore = "";
		strSpeakProgress = "";
		fromSys = "";
	}
}
