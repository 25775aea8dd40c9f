/*
 * Holds one activity entry, read only through getters: id, name, month, picture and link URLs, and
 * status. It is Serializable, so it can go through Java serialisation.
 */
package com.dalvoto.honorstudy.huawei.bean;

import java.io.Serializable;

/**
 * An activity (game) as the server sends it. status "1" means it is running.
 */
public class Game implements Serializable {
    /**
     * The fixed version id keeps serialised copies readable.
     */
    private static final long serialVersionUID = 1L;
    private long id;
    private String name;
    private String month;
    private String imageUrl;
    private String linkUrl;
    /**
     * status is a string, so "1" is tested with equals.
     */
    private String status;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMonth() {
        return month;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getStatus() {
        return status;
    }
}
