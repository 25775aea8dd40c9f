package com.dalvoto.honorstudy.huawei.bean;

/**
 * A preview video entry as read from a preview list: its titles per language and its level name
 * ("Easy", "Medium" or "Hard") in nType.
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
