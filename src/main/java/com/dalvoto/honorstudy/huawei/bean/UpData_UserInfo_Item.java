package com.dalvoto.honorstudy.huawei.bean;

/**
 * Asks the "me" tab to update the user info; 3 refreshes it.
 */
public class UpData_UserInfo_Item {
    private int id;

    public UpData_UserInfo_Item(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
