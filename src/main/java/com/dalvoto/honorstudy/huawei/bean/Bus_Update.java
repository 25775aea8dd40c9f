package com.dalvoto.honorstudy.huawei.bean;

/**
 * Self-update state; 10 means a new version was found.
 */
public class Bus_Update {
    private long id;

    public Bus_Update(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
