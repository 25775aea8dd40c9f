/*
 * Carries an int id; closeFirstActivity (1) and closeActivityForLogin (2) name its values.
 */
package com.dalvoto.honorstudy.huawei.bean;

/**
 * 关闭之前打开的课程详情页面
 */
public class Event_CloseFirstDetail {
    public static final int closeFirstActivity = 1;
    public static final int closeActivityForLogin = 2;

    private int id;

    public Event_CloseFirstDetail(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
