package com.dalvoto.honorstudy.huawei.bean;

/**
 * A preview entry, copied into a VideoItem by VideoItem.FromPreview; nType is the level name
 * (Easy, Medium or Hard).
 */
public class PreviewItem {
	public int id;
	public String picUrl;
	public String defaultPic;
	public String videoUrl;
	public String title_zh;
	public String title_ja;
	public String title;
	public String nType;
}
