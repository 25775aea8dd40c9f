/*
 * Groups BookShelf entries under one unit description and unit level. The list starts empty, so
 * getCouserUnit returns a usable list until setCouserUnit replaces it; the getter and setter pass
 * the same reference in and out.
 */
package com.dalvoto.honorstudy.huawei.bean;

import java.util.ArrayList;

public class CouserUnit {
	private String unitDescription;
	private long unitLevel;
	private ArrayList<BookShelf> couserUnit = new ArrayList<>();
	
	public String getUnitDescription() {
		return unitDescription;
	}
	public void setUnitDescription(String unitDescription) {
		this.unitDescription = unitDescription;
	}
	public long getUnitLevel() {
		return unitLevel;
	}
	public void setUnitLevel(long unitLevel) {
		this.unitLevel = unitLevel;
	}
	public ArrayList<BookShelf> getCouserUnit() {
		return couserUnit;
	}
	public void setCouserUnit(ArrayList<BookShelf> couserUnit) {
		this.couserUnit = couserUnit;
	}
	
}
