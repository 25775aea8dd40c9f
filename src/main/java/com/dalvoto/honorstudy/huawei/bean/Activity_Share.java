/*
 * Five strings with getters only; no constructor or setter assigns them, so each stays null unless
 * set from outside the class.
 */
package com.dalvoto.honorstudy.huawei.bean;

/**
 * 活动网页传来的分享内容
 */
public class Activity_Share {
    private String link_url;
    private String title;
    private String description;
    private String pic_url;
    private String callback;

    public String getLink_url() {
        return link_url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getCallback() {
        return callback;
    }
}
