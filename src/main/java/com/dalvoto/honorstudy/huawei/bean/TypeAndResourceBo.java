/*
 * Pairs a numeric type id and a name with a list of VideoWithTypeBo entries.
 */
package com.dalvoto.honorstudy.huawei.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
此类描述了一种课程分类和之下的课程资源
 */
public class TypeAndResourceBo implements Serializable{
	
	public long typeId;
	public List<VideoWithTypeBo> videos;
	public String typeName;
	
	/**
	 * Creates an empty list so add works at once.
	 */
	public TypeAndResourceBo() {
		videos = new ArrayList<VideoWithTypeBo>();
	}
	
	/**
	 * Stores the given list itself, so add appends to the caller's list; passing null makes a
	 * later add throw NullPointerException.
	 */
	public TypeAndResourceBo(long type, String name, List<VideoWithTypeBo> list) {
		this.typeId = type;
		this.typeName = name;
		this.videos = list;
	}
	
	public long getTypeId() {
		return typeId;
	}
	public void setTypeId(long typeId) {
		this.typeId = typeId;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public List<VideoWithTypeBo> getVideos() {
		return videos;
	}
	
	public void setVideos(List<VideoWithTypeBo> videos) {
		this.videos = videos;
	}
	public void add(VideoWithTypeBo bo) {
		videos.add(bo);
	}
}
