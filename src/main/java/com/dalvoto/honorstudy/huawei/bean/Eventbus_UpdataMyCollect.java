package com.dalvoto.honorstudy.huawei.bean;

/**
 * 刷新我的收藏页面
 */
public class Eventbus_UpdataMyCollect {
}
