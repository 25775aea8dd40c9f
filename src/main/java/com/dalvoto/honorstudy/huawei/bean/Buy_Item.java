package com.dalvoto.honorstudy.huawei.bean;

/**
 * A bought book's id; 3000 asks the shelf to refresh after a sign-in.
 */
public class Buy_Item {
    private long id;

    public Buy_Item(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
