/*
 * Records one playback event: a dialog id, the time played, the BookShelf entry, a message, the
 * user id and a level. It is Serializable through EcBaseBean, so curItem must also be
 * serializable, which BookShelf is. Fields are public and also have getters and setters.
 */
package com.dalvoto.honorstudy.huawei.bean;

import java.util.Date;

public class HistoryInfo implements EcBaseBean {
	public int dialogId ;
	public Date timePlay;
	
	public BookShelf curItem;
	public String msginfo;
	public long userId;
	public String level;

	public HistoryInfo(int dialogId, Date timePlay, BookShelf curItem,
			String msginfo, long userId, String level) {
		// Keeps the Date and BookShelf references passed in, so later changes to those objects
		// show through this record.
		super();
		this.dialogId = dialogId;
		this.timePlay = timePlay;
		this.curItem = curItem;
		this.msginfo = msginfo;
		this.userId = userId;
		this.level = level;
	}
	/**
	 * Leaves every field null or zero, to be filled through the public fields or the setters.
	 */
	public HistoryInfo() {
		
	}
	public int getDialogId() {
		return dialogId;
	}
	public void setDialogId(int dialogId) {
		this.dialogId = dialogId;
	}

	public Date getTimePlay() {
		return timePlay;
	}
	public void setTimePlay(Date timePlay) {
		this.timePlay = timePlay;
	}
	public BookShelf getCurItem() {
		return curItem;
	}
	public void setCurItem(BookShelf curItem) {
		this.curItem = curItem;
	}
	public String getMsginfo() {
		return msginfo;
	}
	public void setMsginfo(String msginfo) {
		this.msginfo = msginfo;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
}
