package com.dalvoto.honorstudy.huawei.bean;

/**
 * Account event for the user centre: msg_index is one of its MSG_ACCOUNT_* codes
 * (103 logout, 104 login, 108 update, 113 wallet).
 */
public class Account {
    private int msg_index;

    public Account(int msg_index) {
        this.msg_index = msg_index;
    }

    public int getMsg_index() {
        return msg_index;
    }
}
