package com.dalvoto.honorstudy.huawei.bean;

/**
 * Shelf state: 0 loaded, 1 empty or failed, 3 book types loaded, 4 book types failed, 100 close the details opened before.
 */
public class Bus_BookShelf {
    private int id;

    public Bus_BookShelf(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
