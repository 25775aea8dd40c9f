/*
 * Holds one ranked user's entries as strings, reachable both as public fields and through getters
 * and setters.
 */
package com.dalvoto.honorstudy.huawei.bean;

public class RankInfo {
	public String UserId;
	public String UserName;
	public String Integral;
	public String SpeakScore;
	public String Share;
	
	/**
	 * Every field starts as an empty string rather than null; parseRank's check drops any user
	 * whose UserId is still empty.
	 */
	public RankInfo(){
		UserId = "";
		UserName = "";
		Integral = "";
		SpeakScore = "";
		Share = "";
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getIntegral() {
		return Integral;
	}

	public void setIntegral(String integral) {
		Integral = integral;
	}

	public String getSpeakScore() {
		return SpeakScore;
	}

	public void setSpeakScore(String speakScore) {
		SpeakScore = speakScore;
	}

	public String getShare() {
		return Share;
	}

	public void setShare(String share) {
		Share = share;
	}
	
	
}
