package com.dalvoto.honorstudy.huawei.bean;

import java.io.Serializable;

/**
 * A subject (a topic with its videos) as the server sends it. status 1 shows the "new" label.
 */
public class Subject implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private String name;
    private String imageUrl;
    private String imageUrl1;
    private int status;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
