package com.dalvoto.honorstudy.huawei.bean;

/**
 * 更新红点消失
 *
 */
 
public class Eventbus_Updata_Red {
}
