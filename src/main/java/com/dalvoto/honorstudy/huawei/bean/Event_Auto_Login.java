package com.dalvoto.honorstudy.huawei.bean;

/**
 * 自动登录事件
 */
public class Event_Auto_Login {
}
