package com.huawei.android.selfupdate.pojo;

/**
 * Stand-in for the HUAWEI self-update SDK (the real one can't be had here): one line of the new
 * version's change log.
 */
public class UpdateDetailItem {
	private String content;

	public UpdateDetailItem(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
