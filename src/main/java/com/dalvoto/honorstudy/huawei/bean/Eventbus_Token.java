package com.dalvoto.honorstudy.huawei.bean;

/**
 * The push token given by the push service.
 */
public class Eventbus_Token {
    private String token;

    public Eventbus_Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
