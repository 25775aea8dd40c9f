/*
 * Describes one course with its name, status, id, contract category, thumbnail and a list of
 * VideoItem entries, and is Serializable through EcBaseBean. Its String fields start empty rather
 * than null, ContractCategory starts at "PC", and the video list starts as an empty ArrayList.
 */
package com.dalvoto.honorstudy.huawei.bean;

import java.util.ArrayList;
import java.util.List;

public class CourseInfo implements EcBaseBean {
	public String CourseName = "";
    public String CourseStatus = "";
	/**
	 * courseType, ProductName and CurrLevel have no accessors and are reached only as public
	 * fields.
	 */
	public int courseType = 0;//排课类型
	public String ProductName = "";
	public String CurrLevel = "";
	public String CourseId = "";
	public String ContractCategory = "PC";
	public String CourseThumb = "";
	
	public List<VideoItem> list = new ArrayList<VideoItem>();

	public String getCourseId() {
		return CourseId;
	}
	public void setCourseId(String courseId) {
		CourseId = courseId;
	}
	public String getContractCategory() {
		return ContractCategory;
	}
	public void setContractCategory(String contractCategory) {
		ContractCategory = contractCategory;
	}
	public String getCourseName() {
		return CourseName;
	}
	public void setCourseName(String courseName) {
		CourseName = courseName;
	}
	public String getCourseThumb() {
		return CourseThumb;
	}
	public void setCourseThumb(String courseThumb) {
		CourseThumb = courseThumb;
	}
	public String getCourseStatus() {
		return CourseStatus;
	}
	public void setCourseStatus(String courseStatus) {
		CourseStatus = courseStatus;
	}
	public List<VideoItem> getList() {
		return list;
	}
	/**
	 * Stores the given reference; passing null makes getList return null.
	 */
	public void setList(List<VideoItem> list) {
		this.list = list;
	}

}
