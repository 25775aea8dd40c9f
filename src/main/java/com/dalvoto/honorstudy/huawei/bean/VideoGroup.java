/*
 * Groups VideoItem entries under an id and a name kept in three languages, choosing which name to
 * show from the current locale.
 */
package com.dalvoto.honorstudy.huawei.bean;

import android.content.Context;

import com.dalvoto.honorstudy.huawei.api.CustomLocale;

import java.util.List;

public class VideoGroup {
	public int gid;
	public String strName_zh = "";
	public String strName_ja = "";
	
	public String strName = "";
	/**
	 * Starts null: setList must be called before addVideoItem or getCount, or they throw
	 * NullPointerException.
	 */
	public List<VideoItem> list;
		
	public void addVideoItem(VideoItem videoitem){
		list.add(videoitem);
	}
	
	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	/**
	 * Returns strName_zh for locale zh, strName_ja for ja, and strName for any other value; all
	 * three start empty.
	 */
	public String getStrName(Context ctx) {
		String language = CustomLocale.getLocale(ctx);
		if (language.equals("zh")) {
			return strName_zh;
		} else if (language.equals("ja")) {
			return strName_ja;
		} else {
			return strName;
		}
	}

	
	public List<VideoItem> getList() {
		return list;
	}

	public void setList(List<VideoItem> mItems) {
		this.list = mItems;
	}
	
	public int getCount() {
		return list.size();
	}
	
}
