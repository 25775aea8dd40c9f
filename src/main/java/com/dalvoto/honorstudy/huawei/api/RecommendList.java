/*
 * Collects VideoGroup entries in insertion order together with a return code and an error message;
 * addRecommendGroup appends, and the getters read one entry by position, the count, or the whole
 * list.
 */
package com.dalvoto.honorstudy.huawei.api;

import com.dalvoto.honorstudy.huawei.bean.VideoGroup;

import java.util.ArrayList;

public class RecommendList {
   
    private String errMsg;
    private int retCode;
    private ArrayList<VideoGroup> recommendItems = new ArrayList<VideoGroup>();
    
    public RecommendList() {
        
    }

    public void addRecommendGroup(VideoGroup item) {
        recommendItems.add(item);
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * A position below zero or at or past getRecommendGroupCount() throws
     * IndexOutOfBoundsException.
     */
    public VideoGroup getRecommedGroup(int position) {
        return recommendItems.get(position);
    }

    public int getRecommendGroupCount() {
        return recommendItems.size();
    }

    /**
     * Returns the internal list itself, so anything the caller adds or removes changes this
     * object.
     */
    public ArrayList<VideoGroup> getRecommendGroupList() {
        return recommendItems;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

}
