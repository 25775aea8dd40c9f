package com.dalvoto.honorstudy.huawei.bean;

/**
 * Push 状态刷新
 *
 */

public class EventBus_Push_refersh {
}
