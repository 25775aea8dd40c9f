/*
 * Holds one video's id, difficulty level, image and video URLs and titles in three languages, and
 * can be filled from a PreviewItem.
 */
package com.dalvoto.honorstudy.huawei.bean;

import android.content.Context;

import com.dalvoto.honorstudy.huawei.api.CustomLocale;

public class VideoItem implements EcBaseBean{
	public int id;
	public int level;
	public String picUrl;
	public String defaultPic;
	public String videoUrl;
	public String title_zh = "";
	public String title_ja = "";
	
	public String title = "";
	public int nTime;
	public int nType;
	
	/**
	 * Copies the shared fields from a PreviewItem and sets nType to 6. It falls back to the
	 * default title when the zh title is null or empty, while title_ja is copied as is.
	 * pitem.nType must not be null, since equals is called on it.
	 */
	public void FromPreview(PreviewItem pitem ){
		this.id = pitem.id;
		this.picUrl = pitem.picUrl;
		this.defaultPic = pitem.defaultPic;
		
		this.videoUrl = pitem.videoUrl;
		this.title_zh = pitem.title_zh;
		this.title_ja = pitem.title_ja;
		
		this.title = pitem.title;
		if(title_zh == null || title_zh.equals(""))
			title_zh = title;	
		nType = 6;
		
		// Same text-to-level mapping as the XML parser: Easy 0, Medium 1, Hard 2; any other text
		// keeps the current level.
		if(pitem.nType.equals("Easy"))
		{
			this.level = 0;
		}else if (pitem.nType.equals("Medium"))
		{
			this.level = 1;
		}else if(pitem.nType.equals("Hard"))
		{
			this.level = 2;
		}
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getDefaultPic() {
		return defaultPic;
	}
	public void setDefaultPic(String defaultPic) {
		this.defaultPic = defaultPic;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	/**
	 * Chooses title_zh for locale zh, title_ja for ja, else title; title_ja can be null after
	 * FromPreview copies a null value.
	 */
	public String getTitle(Context ctx) {
		String language = CustomLocale.getLocale(ctx);
		if (language.equals("zh")) {
			return title_zh;
		} else if (language.equals("ja")) {
			return title_ja;
		} else {
			return title;
		}
	}
	public int getnTime() {
		return nTime;
	}
	public void setnTime(int nTime) {
		this.nTime = nTime;
	}
	public int getnType() {
		return nType;
	}
	public void setnType(int nType) {
		this.nType = nType;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getTitle_zh() {
		return title_zh;
	}
	public void setTitle_zh(String title_zh) {
		this.title_zh = title_zh;
	}
	
	
}
