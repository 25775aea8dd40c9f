/*
 * Carries one call_url string; the no-argument constructor leaves it null until setCall_url runs.
 */
package com.dalvoto.honorstudy.huawei.bean;

/**
 * 分享
 *
 */

public class Event_Share_Tag {
    private String call_url;

    public String getCall_url() {
        return call_url;
    }

    public void setCall_url(String call_url) {
        this.call_url = call_url;
    }

    public Event_Share_Tag(String call_url) {
        this.call_url = call_url;
    }

    public Event_Share_Tag() {
    }
}
