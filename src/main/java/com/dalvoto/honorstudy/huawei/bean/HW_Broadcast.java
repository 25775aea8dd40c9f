/*
 * Has no members, so an instance carries nothing but its type.
 */
package com.dalvoto.honorstudy.huawei.bean;

public class HW_Broadcast {
}
