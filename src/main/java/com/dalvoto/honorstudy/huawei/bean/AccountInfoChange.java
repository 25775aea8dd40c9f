package com.dalvoto.honorstudy.huawei.bean;

/**
 * An HwID account broadcast action (account removed, head picture changed) handed to the "me" tab.
 */
public class AccountInfoChange {
    private String action;

    public AccountInfoChange(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
