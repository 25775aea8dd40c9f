package com.dalvoto.honorstudy.huawei.bean;

/**
 * The signed-in user's nick name.
 */
public class EventAccout {
    private String nick;

    public EventAccout(String nick) {
        this.nick = nick;
    }

    public String getNick() {
        return nick;
    }
}
