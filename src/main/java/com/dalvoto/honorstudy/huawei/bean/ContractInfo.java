/*
 * Groups a product name and current level with two CourseInfo lists, aclist and pclist, and is
 * Serializable through EcBaseBean. Every field is public and starts null. getAcList and setAcList
 * read and write the field aclist, and the PcList accessors use pclist.
 */
package com.dalvoto.honorstudy.huawei.bean;

import java.util.List;

public class ContractInfo implements EcBaseBean {
	public String ProductName;
	public String CurrLevel;//课程包当前等级
	public List<CourseInfo> aclist;
	public List<CourseInfo> pclist;
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String productName) {
		ProductName = productName;
	}
	public String getCurrLevel() {
		return CurrLevel;
	}
	public void setCurrLevel(String currLevel) {
		CurrLevel = currLevel;
	}
	public List<CourseInfo> getAcList() {
		return aclist;
	}
	public void setAcList(List<CourseInfo> acList) {
		this.aclist = acList;
	}
	public List<CourseInfo> getPcList() {
		return pclist;
	}
	public void setPcList(List<CourseInfo> pcList) {
		this.pclist = pcList;
	}
	

}
