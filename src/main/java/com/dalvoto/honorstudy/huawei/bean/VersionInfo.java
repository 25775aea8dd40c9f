/*
 * Serializable holder of twenty-two public string fields. Each field also has a getter and setter
 * that read or write it directly with no checks, so either path changes the same value.
 */
package com.dalvoto.honorstudy.huawei.bean;

import java.io.Serializable;

public class VersionInfo implements Serializable{

	/**
	 * No field has an initializer, so each is null until set, unlike RankInfo or UserInfo, whose
	 * strings start empty.
	 */
	public String app;
	public String appurl;
	public String iosdesc;
	public String androiddesc;
	public String appandroid;
	public String appandroidurl;
	public String appios;
	public String appiosurl;
	
	/**
	 * From here the fields come in pairs, each name followed by the same name with url appended,
	 * and the accessors keep that pairing.
	 */
	public String recommend;
	public String recommendurl;
	
	public String adv;
	public String advurl;
	
	public String daily;
	public String dailyurl;
	
	public String business;
	public String businessurl;
	
	public String education;
	public String educationurl;
	
	public String workplace;
	public String workplaceurl;
	
	public String travel;
	public String travelurl;
	
	
	/**
	 * Like every accessor below, returns the field as stored, which may be null.
	 */
	public String getApp() {
		return app;
	}
	public void setApp(String app) {
		this.app = app;
	}
	public String getAppurl() {
		return appurl;
	}
	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}
	public String getIosdesc() {
		return iosdesc;
	}
	public void setIosdesc(String iosdesc) {
		this.iosdesc = iosdesc;
	}
	public String getAndroiddesc() {
		return androiddesc;
	}
	public void setAndroiddesc(String androiddesc) {
		this.androiddesc = androiddesc;
	}
	public String getAppandroid() {
		return appandroid;
	}
	public void setAppandroid(String appandroid) {
		this.appandroid = appandroid;
	}
	public String getAppandroidurl() {
		return appandroidurl;
	}
	public void setAppandroidurl(String appandroidurl) {
		this.appandroidurl = appandroidurl;
	}
	public String getAppios() {
		return appios;
	}
	public void setAppios(String appios) {
		this.appios = appios;
	}
	public String getAppiosurl() {
		return appiosurl;
	}
	public void setAppiosurl(String appiosurl) {
		this.appiosurl = appiosurl;
	}
	public String getRecommend() {
		return recommend;
	}
	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}
	public String getRecommendurl() {
		return recommendurl;
	}
	public void setRecommendurl(String recommendurl) {
		this.recommendurl = recommendurl;
	}
	public String getAdv() {
		return adv;
	}
	public void setAdv(String adv) {
		this.adv = adv;
	}
	public String getAdvurl() {
		return advurl;
	}
	public void setAdvurl(String advurl) {
		this.advurl = advurl;
	}
	public String getDaily() {
		return daily;
	}
	public void setDaily(String daily) {
		this.daily = daily;
	}
	public String getDailyurl() {
		return dailyurl;
	}
	public void setDailyurl(String dailyurl) {
		this.dailyurl = dailyurl;
	}
	public String getBusiness() {
		return business;
	}
	public void setBusiness(String business) {
		this.business = business;
	}
	public String getBusinessurl() {
		return businessurl;
	}
	public void setBusinessurl(String businessurl) {
		this.businessurl = businessurl;
	}
	public String getEducation() {
		return education;
	}
	public void setEducation(String education) {
		this.education = education;
	}
	public String getEducationurl() {
		return educationurl;
	}
	public void setEducationurl(String educationurl) {
		this.educationurl = educationurl;
	}
	public String getWorkplace() {
		return workplace;
	}
	public void setWorkplace(String workplace) {
		this.workplace = workplace;
	}
	public String getWorkplaceurl() {
		return workplaceurl;
	}
	public void setWorkplaceurl(String workplaceurl) {
		this.workplaceurl = workplaceurl;
	}
	public String getTravel() {
		return travel;
	}
	public void setTravel(String travel) {
		this.travel = travel;
	}
	public String getTravelurl() {
		return travelurl;
	}
	public void setTravelurl(String travelurl) {
		this.travelurl = travelurl;
	}
	
}
