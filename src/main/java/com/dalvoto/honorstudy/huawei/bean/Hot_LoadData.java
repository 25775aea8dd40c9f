package com.dalvoto.honorstudy.huawei.bean;

/**
 * 返回页面，重新加载数据
 *
 */

public class Hot_LoadData {
}
