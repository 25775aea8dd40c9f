/*
 * Wraps one BookShelf given at construction; no accessor returns it.
 */
package com.dalvoto.honorstudy.huawei.bean;

/**
 * 登录后重新找到之前点击的书架
 */
public class Object_Chilk {
    private BookShelf bookShelf;

    public Object_Chilk(BookShelf bookShelf) {
        this.bookShelf = bookShelf;
    }
}
